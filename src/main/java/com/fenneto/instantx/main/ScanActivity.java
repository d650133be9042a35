/*
 * Base screen for barcode scanning. A start/stop button switches the scanner through App.goScan
 * and App.stopScan and drives the scan-line animation. App delivers each decoded string to
 * onScanResult, which on the UI thread keeps the screen on, parses the string and calls the
 * subclass hooks checkError, isSame and onScan in that order. Subclasses share soundPool and
 * stopScanFlag, and the flag, set during a scan, decides whether scanning stops afterwards.
 * initView must run before any scan arrives, since it creates the views and sounds every other
 * method uses.
 */
package com.fenneto.instantx.main;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NewLandScan.NewLandBarcord;
import com.alverel.packinfo.PackHandleFactory;
import com.alverel.packinfo.PackInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

abstract class ScanActivity extends BaseActivity implements
		App.IScanResult {

	private RelativeLayout saomiaobtnimageimage;
	private ImageView saomiaoimageback; //背景
    public ImageView saomiaoimage; //动画部分
	private ImageView saomiaoimage1;
	private TextView saomiaoText; //提示文字
	private Button saomiaobtn;  //开始停止按钮
	protected SoundPool soundPool;
	public int index = 1;
	protected boolean stopScanFlag = true;
	public TranslateAnimation translateAnimation;

	public AlphaAnimation appearAnimation;
	public boolean scanButtonStatus = false;
	private Timer timer = null;
	private TimerTask task = null;

	@Override
	public void initView() {
		super.initView();
		translateAnimation = new TranslateAnimation(0, 0, 0, 100);
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setDuration(1000);

		saomiaobtnimageimage = (RelativeLayout) findViewById(R.id.saomiaobtnimageimage);
		// onScanResult and subclasses play samples 1 and 2 from this pool.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.barcodeaudiosucced, 1);
		soundPool.load(this, R.raw.error, 1);
		saomiaoimageback = (ImageView) findViewById(R.id.saomiaoimageback);
		saomiaoimage1 = (ImageView) findViewById(R.id.saomiaoimage1);
		saomiaoimage = (ImageView) findViewById(R.id.saomiaoimage);
		saomiaoText = (TextView) findViewById(R.id.saomiao_text);
		saomiaobtn = (Button) findViewById(R.id.saomiaobtn);
		saomiaobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// True while scanning, and both branches flip it.
				if (scanButtonStatus) {
					// 停止扫描
					scanButtonStatus = !scanButtonStatus;
					NewLandBarcord.banScan();
					NewLandBarcord.startScan = false;
					stopScan();
				} else {
					// 开始扫描
					saomiaobtnimageimage
							.setBackgroundResource(R.drawable.yellow_btn);
					saomiaoText.setTextColor(Color.parseColor("#03a5f9"));
					saomiaoText.setText(R.string.new_stop_sacn);
					scanButtonStatus = !scanButtonStatus;
					
					saomiaoimage.startAnimation(translateAnimation);
					saomiaoimageback.setVisibility(View.VISIBLE);
					saomiaoimage.setVisibility(View.VISIBLE);
					saomiaoimage1.setVisibility(View.INVISIBLE);
					// Runs before the scanner starts, so a subclass can clear the previous result
					// first.
					onStartScan();
					App.goScan(ScanActivity.this, App.SLEEP_TIME);
				}
			}
		});
	}

	public void stopScan() {
		saomiaoText.setText(R.string.new_sacn);
		saomiaoText.setTextColor(Color.parseColor("#ffffff"));
		saomiaobtnimageimage.setBackgroundResource(R.drawable.orange_btn2);
		saomiaoimage.clearAnimation();
		saomiaobtn.setVisibility(View.VISIBLE);
		saomiaoimageback.setVisibility(View.INVISIBLE);
		saomiaoimage.setVisibility(View.INVISIBLE);
		saomiaoimage1.setVisibility(View.VISIBLE);
		App.stopScan();
	}

	public abstract String checkError(PackInfo pi, String code);

	public abstract boolean isSame(PackInfo pi, String code);

	public abstract boolean onScan(PackInfo pi, String code);

	public void onStartScan() {
		
	}
	
	@Override
	public void onScanResult(final String code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!code.isEmpty()) {
						// 设置屏幕常亮
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// Each non-empty code replaces the pending timer, so the 60 s countdown
						// restarts from the latest scan.
						if (timer != null) {
							task.cancel();
							timer.cancel();
						}
						// 延时1分钟未扫到码就取消屏幕常亮
						task = new TimerTask() {
							
							@Override
							public void run() {
								Log.e("yyc", "yyc set screen off");
								Message message = new Message();
								message.what = 3;
								if (mainHandler != null) {	
									mainHandler.sendMessage(message);
									// Cancelling after the first run makes the periodic task fire
									// once; if mainHandler is null, it keeps firing every 60 s.
									task.cancel();
									timer.cancel();
								}
							}
						};
						timer = new Timer(true);
						timer.schedule(task, 60 * 1000, 60 * 1000);// 60s
						
						Log.e("yyc", "yyc do set screen on");
						
						// An error message is shown and ends handling, and a duplicate shows a
						// toast. Only otherwise does onScan run, and only its true result plays
						// sample 1.
						PackInfo pi = PackHandleFactory.getPackInfo(code);
						String em = checkError(pi, code);
						if (em != null) {
							App.showToastShort(em);
						} else if (!isSame(pi, code)) {
							Log.e("lxd", "onscan1");
							if (onScan(pi, code)) {
								soundPool.play(1, 1f, 1f, 0, 0, 1f);
							} 
						} else {
							App.showToastShort(R.string.string_duplicate);
						}
					}
				} catch (Exception e) {
					// Any exception, from parsing or a hook, keeps scanning running and plays
					// sample 2.
					stopScanFlag = false;
					Log.e("yyc", "yyc stopScanFlag C " + stopScanFlag);
					soundPool.play(2, 1f, 1f, 0, 0, 1f);
					e.printStackTrace();
				}
				// An empty code also reaches this check, using the flag left from the previous
				// scan.
				if (stopScanFlag) {
					// 停止扫描
					stopScan();
					scanButtonStatus = !scanButtonStatus;
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// saomiaoimage1 is hidden only while scanning is on, so this restores the active look and
		// restarts the scanner.
		if (saomiaoimage1.getVisibility() == View.INVISIBLE) {
			saomiaoText.setText(R.string.new_stop_sacn);
			saomiaobtnimageimage
					.setBackgroundResource(R.drawable.yellow_btn);
			saomiaoText.setTextColor(Color.parseColor("#03a5f9"));
			
			App.goScan(ScanActivity.this, App.SLEEP_TIME, false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release, the pool can no longer play its samples.
		soundPool.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
