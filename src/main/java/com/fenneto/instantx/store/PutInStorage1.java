/*
 * Runs one scan-and-submit screen in one of three modes, picked by the "storagetype" intent extra:
 * 1 stocks packs in through Http.SALES after a password prompt, 2 pays out tickets through
 * Http.STATION_PAYOUT and shows the results in ExpiryActivity, and any other value is submitted
 * through Http.STATION_REFUND. Scanner results reach getEWMparam on the UI thread. It parses each
 * code, rejects wrong kinds and duplicates, appends to fabhlistdata1, which the adapter shows, and
 * keeps totalcount and the summary label in step. Lifecycle, back-key and finish-panel handlers
 * treat a hidden saomiaoimage1 as meaning "scanner running", so the button, onStop/onRestart and
 * the panel handlers must keep that visibility consistent.
 */
package com.fenneto.instantx.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverel.packinfo.EunmPackUnit;
import com.alverel.packinfo.PackHandleFactory;
import com.alverel.packinfo.PackInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.PutInStorage1Adapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.expiry.ExpiryActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 票据入库
 */
public class PutInStorage1 extends BaseActivity implements
		AdapterView.OnItemClickListener, App.IScanResult, View.OnClickListener {

	/**
	 * Read from the intent in initData. It picks the layout, title, list tags, parsing path and
	 * submit call. Values outside 1 and 2 submit through tuihuo.
	 */
	private int storagetype = 0;// 收付积货类型：0无，1入货，2兑奖，3退货
	private ListView list1;
	private Button saomiaobtn;
	private ListView list2;
	private Button rukuokbtn;
	private View showFinish, finishPanel;
	private View hideFinish;
	private RelativeLayout saomiaobtnimageimage;
	private ImageView saomiaoimageback;
	private ImageView saomiaoimage;
	private ImageView saomiaoimage1;
	/**
	 * Scanned packs in scan order. The adapter is built over this list, so every add, clear or
	 * remove here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<PackInfo> fabhlistdata1;

	private TextView value;
	private PutInStorage1Adapter adapter;
	/**
	 * True while the user has turned scanning on with the scan button. It is static, so it
	 * outlives a single instance, which is why initData resets it.
	 */
	private static boolean clicked = false;
	private TextView zhangdianbianhaovalue;
	public TextView zfzjevalue;

	private TextView zhanghuyuevalue;
	/**
	 * True lets the back key do its default. It is false while the finish panel is shown, so back
	 * restores the scan view instead.
	 */
	private boolean backKeyS = true;

	private TextView saomiaoText;
	private SoundPool soundPool;
	private Handler startEWMHandler = null;
	private Animation translateAnimation = null;
	/**
	 * Running summary: the sum of getTicketNum in mode 2 and of getAmount otherwise. It is
	 * displayed through App.getPriceFormated and shown in the ruku confirmation dialog.
	 */
	public Long totalcount = 0l;
	/**
	 * Keep-screen-on countdown. Each accepted scan cancels the old pair and schedules a new one,
	 * so the one-minute window restarts on every scan.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Ends the pull-to-refresh spinners: 17 for mSwipeLayout and 18 for mSwipeLayout2, posted one
	 * second after a refresh in initView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				mSwipeLayout.setRefreshing(false);
				break;

			case 18:
				mSwipeLayout2.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};
	public SwipeRefreshLayout mSwipeLayout2;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Scanning resumes only if it was on before the stop (saomiaoimage1 hidden) and the finish
		// panel is not covering the list. finishPanel is null in mode 2 because it is only looked
		// up when storagetype != 2.
		if (saomiaoimage1.getVisibility() == View.INVISIBLE
				&& (finishPanel == null || finishPanel.getVisibility() == View.GONE)) {
			App.goScan(PutInStorage1.this, App.SLEEP_TIME, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onRestart: a running scanner is released while the screen is not visible.
		if (saomiaoimage1.getVisibility() == View.INVISIBLE) {
			App.stopScan();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// Order matters: initData must run first because storagetype chooses the layout. initView
		// then finds views in that layout, and updataList needs list1, list2 and fabhlistdata1.
		if (storagetype == 1) {
			initActivity(this, R.layout.put_in_storage);
			setMiddleText(R.string.pis_title);
		} else if (storagetype == 2) {
			initActivity(this, R.layout.activity_expiry);
			setMiddleText(R.string.saomiaoduijiang);
		} else if (storagetype == 3) {
			initActivity(this, R.layout.put_out_storage);
			setMiddleText(R.string.saomiaotuihuo);
		}
		initView();
		// Scan-line effect: moves saomiaoimage 100 px down over one second and restarts, repeating
		// up to Integer.MAX_VALUE times. It is started when scanning begins and cleared when it
		// stops.
		translateAnimation = new TranslateAnimation(0, 0, 0, 100);
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setDuration(1000);
		initHandle();
		updataList();
	}

	/**
	 * Rebuilds the adapter over the same fabhlistdata1 and also runs on every pull-to-refresh. The
	 * tags differ by mode, and in mode 2 only list1 gets the adapter.
	 */
	private void updataList() {
		adapter = new PutInStorage1Adapter(this, fabhlistdata1);
		if (storagetype == 1) {
			list1.setTag(1);
			list2.setTag(2);
			list1.setAdapter(adapter);
			list2.setAdapter(adapter);
		} else if (storagetype == 2) {
			list1.setTag(3);
			list1.setAdapter(adapter);
		} else if (storagetype == 3) {
			list1.setTag(5);
			list2.setTag(6);
			list1.setAdapter(adapter);
			list2.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the two samples loaded in initData.
		soundPool.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the ExpiryActivity started by duijiang. On return, whatever the result
		// code, the list is emptied and the scan controls go back to idle with the scanner
		// stopped.
		switch (requestCode) {
		case 1:
			fabhlistdata1.clear();
			adapter.notifyDataSetChanged();
			saomiaoText.setText(R.string.new_sacn);
			saomiaobtnimageimage
					.setBackgroundResource(R.drawable.orange_btn2);
			saomiaoText.setTextColor(Color.parseColor("#ffffff"));

			saomiaobtn.setVisibility(View.VISIBLE);
			saomiaoimage1.setVisibility(View.VISIBLE);
			saomiaoimageback.setVisibility(View.INVISIBLE);
			saomiaoimage.setVisibility(View.INVISIBLE);
			saomiaoimage.clearAnimation();
			clicked = false;
			App.stopScan();
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		clicked = false;
		fabhlistdata1 = new ArrayList<PackInfo>();
		storagetype = getIntent().getIntExtra("storagetype", 0);
		// Up to 10 simultaneous streams on the system stream. SoundPool gives sound IDs in load
		// order starting at 1, so play(1, ...) is the success sample and play(2, ...) the error
		// sample.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.barcodeaudiosucced, 1);
		soundPool.load(this, R.raw.error, 1);
	}

	/**
	 * Handles one scanned string, and an empty string does nothing at all. Mode 2 parses with
	 * getPayPackInfo and checks duplicates by exact string. Other modes parse with getPackInfo,
	 * refuse ticket-unit packs and check duplicates with isSame. Accepted codes update the list
	 * and total and play sound 1. Rejected codes play sound 2, duplicates only show a toast, and
	 * any exception plays sound 2.
	 */
	private void getEWMparam(String ewmdata) {
		try {
			PackInfo pi = null;
			if (!ewmdata.isEmpty()) {
				// 扫码后保持屏幕常亮，一分钟后通过mainHandler取消
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Only one countdown may be pending, so the previous one is cancelled before a new
				// one is made.
				if(timer != null && task != null) {
					task.cancel();
					timer.cancel();
				}
				// After a minute this posts message 3 to mainHandler, which clears
				// FLAG_KEEP_SCREEN_ON, then cancels itself and the timer so it fires once. If
				// mainHandler is still null it stays scheduled and tries again each minute.
				task = new TimerTask(){
					@Override
					public void run() {
						Log.e("yyc", "yyc set screen off");
						Message message = new Message();
						message.what = 3;
						if(mainHandler != null) {
							mainHandler.sendMessage(message);
							task.cancel();
							timer.cancel();
						}
					}
				};
				// A daemon timer whose first run is after 1 * 60 * 1000 = 60000 ms, with the same
				// period.
				timer = new Timer(true);
				timer.schedule(task, 1 * 60 * 1000, 1 * 60 * 1000);
				Log.e("yyc", "yyc do set screen on");
				if (storagetype == 2) {
					boolean tempewm = false;
					// A parse failure here becomes a toast and leaves pi null, so control reaches
					// the error sound below rather than the outer catch.
					try {
						pi = PackHandleFactory.getPayPackInfo(ewmdata);
					} catch (Exception ex) {
						App.showToastShort(ex.getMessage());
					}
					if (pi != null) {
						// Payout codes count as duplicates only when the raw scanned string
						// matches exactly.
						for (int i = 0; i < fabhlistdata1.size(); i++) {
							if (fabhlistdata1.get(i).EWMStr
									.equals(ewmdata)) {
								App.showToastShort(R.string.string_duplicate);
								return;
							}
						}
						pi.EWMStr = ewmdata;
						pi.setPackUnit(EunmPackUnit.ticket);
						if (!tempewm) {
							fabhlistdata1.add(pi);
							if (storagetype == 2) {
								// In mode 2 the total counts tickets, not money. For example, two
								// packs with getTicketNum 1 each give totalcount 2, still shown
								// through getPriceFormated.
								totalcount += pi.getTicketNum();
								zhangdianbianhaovalue
										.setText(App
												.getPriceFormated(totalcount));
							} else if (storagetype == 3) {
								totalcount += pi.getAmount();
								zfzjevalue.setText(App
										.getPriceFormated(totalcount));
							} else {
								totalcount += pi.getAmount();
							}
							adapter.notifyDataSetChanged();
							soundPool.play(1, 1, 1, 0, 0, 1);
						}
						return;
					} else {
						// The code could not be read as a payout ticket, so nothing is added and
						// the error sound plays.
						Log.e("yyc", "yyc not ticket");
						soundPool.play(2, 1, 1, 0, 0, 1);
					}
				} else {
					// If the parser returns null, nothing is added and no sound plays. Only a
					// thrown exception reaches the error sound in the outer catch.
					pi = PackHandleFactory.getPackInfo(ewmdata);
					if (pi != null && fabhlistdata1 != null) {
						{
							pi.EWMStr = ewmdata;
							Log.e("yyc", "yyc pack info getBatchCode "
									+ pi.getBatchCode() + ", getFirstPkgCode "
									+ pi.getFirstPkgCode()
									+ ", getPackUnitCode "
									+ pi.getPackUnitCode() + ", getPlanCode "
									+ pi.getPlanCode() + ", getTicketNum "
									+ pi.getTicketNum());
							boolean tempewm = false;
							if (storagetype == 2
									&& pi.getPackUnit() != EunmPackUnit.ticket) {
								Log.e("yyc", "yyc not ticket");
								soundPool.play(2, 1, 1, 0, 0, 1);
							} else if (storagetype != 2
									&& pi.getPackUnit() == EunmPackUnit.ticket) {
								Log.e("yyc", "yyc must not be ticket");
								soundPool.play(2, 1, 1, 0, 0, 1);
							} else {
								// Outside mode 2, duplicates are found with PackInfo.isSame rather
								// than by comparing strings.
								for (int i = 0; i < fabhlistdata1.size(); i++) {
									if (pi.isSame(fabhlistdata1.get(i))) {
										App.showToastShort(R.string.string_duplicate);
										return;
									}
								}
								if (!tempewm) {
									fabhlistdata1.add(pi);
									if (storagetype == 2) {
										totalcount += pi.getTicketNum();
										zhangdianbianhaovalue
												.setText(App
														.getPriceFormated(totalcount));
									} else {
										// zfzjevalue exists only outside mode 2, and here it shows
										// the money total.
										totalcount += pi.getAmount();
										zfzjevalue.setText(App
												.getPriceFormated(totalcount));
									}
									adapter.notifyDataSetChanged();
									soundPool.play(1, 1, 1, 0, 0, 1);
								}
								return;
							}
						}
					}
				}
			}
		} catch (Exception e1) {
			// Covers failures from the parsers and list handling: the user hears the error sound
			// and the list is unchanged.
			soundPool.play(2, 1, 1, 0, 0, 1);
			e1.printStackTrace();
		}
	}

	@Override
	public void initView() {
		super.initView();

		saomiaobtnimageimage = (RelativeLayout) findViewById(R.id.saomiaobtnimageimage);

		// A pull rebuilds the adapter, and message 17 hides the spinner one second later.
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly1);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updataList();
				handler.sendEmptyMessageDelayed(17, 1000);
			}
		});// 设置刷新事件触发监听
		mSwipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.RefreceColor));

		mSwipeLayout2 = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly2);
		mSwipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updataList();
				handler.sendEmptyMessageDelayed(18, 1000);
			}
		});// 设置刷新事件触发监听
		mSwipeLayout2.setColorSchemeColors(getResources().getColor(
				R.color.RefreceColor));
		// The second list's refresh layout is kept but cannot be pulled.
		mSwipeLayout2.setEnabled(false);
		// Summary views depend on the mode: finishPanel, showFinish and zfzjevalue exist only
		// outside mode 2, and zhangdianbianhaovalue only in mode 2. Code touching them must check
		// storagetype first.
		if (storagetype != 2) {
			showFinish = findViewById(R.id.show_finish);
			showFinish.setOnClickListener(this);
			finishPanel = findViewById(R.id.finish_panel);
			zfzjevalue = (TextView) findViewById(R.id.zfzjevalue);
			saomiaoText = (TextView) findViewById(R.id.saomiao_text);
		} else {
			zhangdianbianhaovalue = (TextView) findViewById(R.id.zhangdianbianhaovalue);
		}
		saomiaoText = (TextView) findViewById(R.id.saomiao_text);
		saomiaobtn = (Button) findViewById(R.id.saomiaobtn);
		list1 = (ListView) findViewById(R.id.list1);
		rukuokbtn = (Button) findViewById(R.id.rukuokbtn);
		list2 = (ListView) findViewById(R.id.list2);
		saomiaoimageback = (ImageView) findViewById(R.id.saomiaoimageback);

		saomiaoimage = (ImageView) findViewById(R.id.saomiaoimage);
		saomiaoimage1 = (ImageView) findViewById(R.id.saomiaoimage1);

		// Toggles scanning and does nothing while the finish panel is visible. Stopping restores
		// the idle look, shows saomiaoimage1 and calls stopScan. Starting hides saomiaoimage1,
		// runs the scan-line animation and calls goScan. The visibility of saomiaoimage1 is what
		// onStop, onRestart and the panel handlers read.
		saomiaobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (finishPanel == null
						|| finishPanel.getVisibility() == View.GONE) {
					if (clicked) {
						clicked = false;
						saomiaoText.setText(R.string.new_sacn);
						saomiaoText.setTextColor(Color.parseColor("#ffffff"));
						saomiaobtnimageimage
								.setBackgroundResource(R.drawable.orange_btn2);
						saomiaobtn.setVisibility(View.VISIBLE);
						saomiaoimage1.setVisibility(View.VISIBLE);
						saomiaoimageback.setVisibility(View.INVISIBLE);
						saomiaoimage.setVisibility(View.INVISIBLE);
						saomiaoimage.clearAnimation();
						App.stopScan();
					} else {
						saomiaobtnimageimage
								.setBackgroundResource(R.drawable.yellow_btn);
						saomiaoText.setTextColor(Color.parseColor("#03a5f9"));
						saomiaoimageback.setVisibility(View.VISIBLE);
						saomiaoimage.setVisibility(View.VISIBLE);
						saomiaoimage1.setVisibility(View.INVISIBLE);
						saomiaoText.setText(R.string.new_stop_sacn);
						saomiaobtnimageimage
								.setBackgroundResource(R.drawable.yellow_btn);
						clicked = true;
						saomiaoimage.startAnimation(translateAnimation);
						App.goScan(PutInStorage1.this, App.SLEEP_TIME, false);
					}
				}
			}
		});

		// With an empty list only a toast appears. Mode 1 goes to ruku, mode 2 to duijiang, and
		// every other mode to tuihuo.
		rukuokbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fabhlistdata1.size() == 0) {
					App.showToast(getString(R.string.nodata));
				} else {
					if (storagetype == 1) {
						ruku();
					} else if (storagetype == 2) {
						duijiang();
					} else {
						tuihuo();
					}
				}
			}
		});

		list1.setOnItemClickListener(this);
	}

	/**
	 * Shows a confirmation dialog with the total and a password field. The dialog's own
	 * saomiaobtn, which shadows the field, sends the request. On success the activity closes.
	 */
	private void ruku() {
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		final Window diawindow = myDialog.getWindow();
		diawindow.setContentView(R.layout.put_in_storage_ok);
		final TextView yingfuzongjinevalue = (TextView) diawindow
				.findViewById(R.id.yingfuzongjinevalue);
		yingfuzongjinevalue.setText(App.getPriceFormated(totalcount));
		final View saomiaobtn = diawindow
				.findViewById(R.id.saomiaobtn);
		saomiaobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextView password = (TextView) diawindow
						.findViewById(R.id.password);
				String pwdstr = password.getText().toString();
				// An empty password only shows a toast, and the dialog stays open for another try.
				if (pwdstr == null || pwdstr.isEmpty()) {
					App.showToast(R.string.string_site_password_empty);
				} else {
					long balance1 = appData.balance;
					JSONObject jo = new JSONObject();

					try {
						jo.put("outletCode", appData.stationCode);
						// The password is never sent as typed, only as the MD5 hash of its bytes.
						jo.put("password",
								Crypto.getMd5Hash(pwdstr.getBytes()));

						JSONArray jolist = new JSONArray();
						jo.put("goodsTagList", jolist);

						JSONObject item;
						// Each pack goes out as its scanned string plus its ticket count as text,
						// in scan order.
						for (int i = 0; i < fabhlistdata1.size(); i++) {
							item = new JSONObject();
							item.put("goodsTag", fabhlistdata1.get(i).EWMStr);
							item.put("tickets", fabhlistdata1.get(i)
									.getTicketNum().toString());
							jolist.put(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Http.request(Http.SALES, jo,
							new RequestListener() {

								@Override
								public void onComplete(NetResult response) {
									if (response.errorCode == 0) {
										long balance = appData.balance;
										try {
											// If the response has no "balance", the previous
											// appData.balance is kept.
											balance = response.jsonObject
													.getLong("balance");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										appData.balance = balance;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												App.showToast(getString(R.string.ruku_ok));
												finish();
											}
										});
									} else {
										App.showToast(response.errorStr);
									}
									myDialog.dismiss();
								}
							});
				}
			}
		});
	}

	/**
	 * An empty AlertDialog serves as a busy indicator while the payout request runs. Only the
	 * scanned security codes are sent.
	 */
	private void duijiang() {
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();

		JSONObject jo = new JSONObject();
		try {
			jo.put("outletCode", appData.stationCode);

			JSONArray jolist = new JSONArray();
			jo.put("securityCodeList", jolist);

			JSONObject item;
			for (int i = 0; i < fabhlistdata1.size(); i++) {
				item = new JSONObject();
				item.put("securityCode", fabhlistdata1.get(i).EWMStr);
				jolist.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Http.request(Http.STATION_PAYOUT, jo, new RequestListener() {
			@Override
			public void onComplete(NetResult response) {
				try {
					if (response.errorCode == 0) {
						long winAmount = response.jsonObject
								.getLong("winAmount");
						// "winTickets" is optional, and it stays 0 when absent.
						int winTickets = 0;
						try {
							winTickets = response.jsonObject
									.getInt("winTickets");
						} catch (JSONException e2) {
						}
						;
						Log.e("winAmount", winAmount + "");
						Log.e("winTickets", winTickets + "");
						// Results are shown only when winAmount is 0 or more. Missing "winAmount"
						// or "winningList" throws and ends in the duijiang_fail toast.
						if (winAmount >= 0) {
							JSONArray winningListarr = response.jsonObject
									.getJSONArray("winningList");
							int count = winningListarr.length();

							ArrayList<String[]> list = new ArrayList<String[]>();
							for (int i = 0; i < count; i++) {
								JSONObject jo = winningListarr.getJSONObject(i);

								// Each row is laid out as [0] ticketCode, [1] display amount, [2]
								// payStatusValue, [3] ticketFlag or "", [4] payStatus. The amount
								// is formatted only when payStatus is "1": for example "500"
								// becomes App.getPriceFormated(500). Status "4" shows "*", and any
								// other status shows "-".
								String str[] = new String[5];
								str[0] = jo.getString("ticketCode");
								str[1] = jo.getString("amount");
								str[2] = jo.getString("payStatusValue");
								str[4] = jo.getString("payStatus");
								if (str[4].equals("1")) {
									str[1] = App.getPriceFormated(Long
											.parseLong(str[1]));
								} else if (str[4].equals("4")) {
									str[1] = "*";
								} else {
									str[1] = "-";
								}
								str[3] = "";
								try {
									str[3] = jo.getString("ticketFlag");
								} catch (JSONException e1) {
								}
								;
								list.add(str);
							}
							Intent intent = new Intent(PutInStorage1.this,
									ExpiryActivity.class);
							intent.putExtra("listdata", list);
							intent.putExtra("totalCount", winTickets);
							intent.putExtra("totalAmount", winAmount);
							// Request code 1 makes onActivityResult reset the scan screen when
							// ExpiryActivity returns.
							startActivityForResult(intent, 1);
							// The list and count are cleared at once, so the same codes cannot be
							// submitted again from this screen.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									totalcount = 0l;
									zhangdianbianhaovalue.setText(App
											.getPriceFormated(totalcount));
									fabhlistdata1.clear();
									adapter.notifyDataSetChanged();
								}
							});
						}

					}
					myDialog.dismiss();
					// A server error is shown only after the busy dialog is dismissed.
					if (response.errorCode != 0) {
						App.showToast(response.errorStr);
					}
				} catch (JSONException e1) {
					myDialog.dismiss();
					App.showToast(R.string.duijiang_fail);
				}
			}
		});
	}

	/**
	 * Sends the same goodsTag/tickets list as ruku but with no password. On success it stores the
	 * returned balance and closes.
	 */
	private void tuihuo() {
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();

		JSONObject jo = new JSONObject();
		try {
			jo.put("outletCode", appData.stationCode);

			JSONArray jolist = new JSONArray();
			jo.put("goodsTagList", jolist);

			JSONObject item;
			for (int i = 0; i < fabhlistdata1.size(); i++) {
				item = new JSONObject();
				item.put("goodsTag", fabhlistdata1.get(i).EWMStr);
				item.put("tickets", fabhlistdata1.get(i).getTicketNum()
						.toString());
				jolist.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Http.request(Http.STATION_REFUND, jo, new RequestListener() {

			@Override
			public void onComplete(final NetResult response) {
				if (response.errorCode == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							long balance = appData.balance;
							try {
								balance = response.jsonObject
										.getLong("balance");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							appData.balance = balance;
							App.showToast(R.string.tuihuo_ok);
							finish();
						}
					});

				} else {
					App.showToast(response.errorStr);
				}
				myDialog.dismiss();
			}
		});
	}

	@Override
	public void initHandle() {
		super.initHandle();
		// Adds nothing to default Handler behaviour.
		startEWMHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// Message 3 from the keep-screen-on timer clears the flag. Every message, of any kind,
		// then refreshes the adapter.
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					Log.e("yyc", "yyc do set screen off");
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Log.e("yyc", "yyc do set screen off done");
					break;
				default:
				}
				adapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * The row's tag is the adapter's ViewHolder, whose data is the pack to delete. The prompt
	 * names the batch text, or the ticket-count text in mode 2. On confirm, in mode 2 the count
	 * drops by one per removed row, and otherwise the pack's amount is subtracted before the row
	 * is removed.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		final PutInStorage1Adapter.ViewHolder vh = (PutInStorage1Adapter.ViewHolder) view
				.getTag();
		final PackInfo pi = vh.data;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String mess = getString(R.string.com_okdel) + " "
				+ vh.shengchanpiciText.getText() + getString(R.string.com_ma);
		if (storagetype == 2) {
			mess = getString(R.string.com_okdel) + " "
					+ vh.zhangshuText.getText() + getString(R.string.com_ma);
		}
		builder.setMessage(mess);
		builder.setTitle(R.string.com_tishi);
		builder.setPositiveButton(R.string.string_comfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (storagetype == 2) {
							totalcount -= 1;
							zhangdianbianhaovalue.setText(App
									.getPriceFormated(totalcount));
						} else {
							totalcount -= pi.getAmount();
							zfzjevalue.setText(App.getPriceFormated(totalcount));
						}
						adapter.fadmlistdata.remove(pi);
						App.showToast(R.string.del_ok);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	@Override
	public void onScanResult(final String s) {
		// getEWMparam touches views and the list, so each result is posted through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getEWMparam(s);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Opening the finish panel stops a running scanner, hides the scan controls and the list,
		// and sets backKeyS false. goback is then bound once to undo this.
		if (v == showFinish) {
			if (saomiaoimage1.getVisibility() == View.INVISIBLE) {
				App.stopScan();
			}
			saomiaoimageback.setVisibility(View.GONE);
			saomiaoimage.setVisibility(View.INVISIBLE);
			saomiaoimage1.setVisibility(View.INVISIBLE);
			saomiaoText.setVisibility(View.GONE);
			list1.setVisibility(View.GONE);
			showFinish.setVisibility(View.GONE);
			finishPanel.setVisibility(View.VISIBLE);
			saomiaoimage.clearAnimation();
			// Restores the scan view to match clicked, then binds goback back to its default: hide
			// the keyboard, call onBack if set, and finish.
			goback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clicked) {
						saomiaobtnimageimage
								.setBackgroundResource(R.drawable.yellow_btn);
						saomiaoText.setTextColor(Color.parseColor("#03a5f9"));
						saomiaoText.setText(R.string.new_stop_sacn);
						saomiaoText.setVisibility(View.VISIBLE);
						saomiaobtn.setVisibility(View.VISIBLE);
						saomiaoimage.startAnimation(translateAnimation);
						saomiaoimageback.setVisibility(View.VISIBLE);
						saomiaoimage.setVisibility(View.VISIBLE);
					} else {
						saomiaoText.setText(R.string.new_sacn);
						saomiaoText.setTextColor(Color.parseColor("#ffffff"));
						saomiaoText.setVisibility(View.VISIBLE);
						saomiaobtnimageimage
								.setBackgroundResource(R.drawable.orange_btn2);

						saomiaobtn.setVisibility(View.VISIBLE);
						saomiaoimage1.setVisibility(View.VISIBLE);
						saomiaoimageback.setVisibility(View.INVISIBLE);
						saomiaoimage.setVisibility(View.INVISIBLE);
					}
					// saomiaoimage1 is still hidden only when clicked was true, because the branch
					// above leaves the INVISIBLE set when the panel opened. So scanning restarts
					// exactly when it was on before the panel opened.
					if (saomiaoimage1.getVisibility() == View.INVISIBLE) {
						App.goScan(PutInStorage1.this, App.SLEEP_TIME, false);
					}
					list1.setVisibility(View.VISIBLE);
					finishPanel.setVisibility(View.GONE);
					showFinish.setVisibility(View.VISIBLE);
					backKeyS = true;
					goback.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
							if(onBack != null)
								onBack.onClick(v);
							finish();
						}
					});
				}
			});
			backKeyS = false;
		} else if (v == hideFinish) {
			if (saomiaobtn.getVisibility() == View.INVISIBLE) {
				App.goScan(PutInStorage1.this, App.SLEEP_TIME, false);
			}
			list1.setVisibility(View.VISIBLE);
			finishPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key with no repeat either takes the default path (backKeyS) or closes the
		// finish panel. Keys 131 and 132 are consumed. Every other key returns false without
		// calling super.
		Log.e("yyc", "onKeyDown " + keyCode + ", " + event.getMetaState());
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
			if (backKeyS) {
				// After default handling, ret stays true, so the event counts as consumed.
				super.onKeyDown(keyCode, event);
			} else {
				if (clicked) {
					saomiaoText.setText(R.string.new_stop_sacn);
					saomiaoText.setVisibility(View.VISIBLE);
					saomiaoText.setTextColor(Color.parseColor("#03a5f9"));
					saomiaobtnimageimage
							.setBackgroundResource(R.drawable.yellow_btn);
					saomiaoimage.startAnimation(translateAnimation);
					saomiaoimageback.setVisibility(View.VISIBLE);
					saomiaoimage.setVisibility(View.VISIBLE);
					saomiaoimage1.setVisibility(View.INVISIBLE);
				} else {
					saomiaoText.setText(R.string.new_sacn);
					saomiaoText.setVisibility(View.VISIBLE);
					saomiaoText.setTextColor(Color.parseColor("#ffffff"));
					saomiaobtnimageimage
							.setBackgroundResource(R.drawable.orange_btn2);

					saomiaobtn.setVisibility(View.VISIBLE);
					saomiaoimage1.setVisibility(View.VISIBLE);
					saomiaoimageback.setVisibility(View.INVISIBLE);
					saomiaoimage.setVisibility(View.INVISIBLE);
				}
				// This is the same rule as in the goback handler: the scanner restarts only if it
				// was on when the panel opened.
				if (saomiaoimage1.getVisibility() == View.INVISIBLE) {
					App.goScan(PutInStorage1.this, App.SLEEP_TIME, false);
				}
				list1.setVisibility(View.VISIBLE);
				finishPanel.setVisibility(View.GONE);
				showFinish.setVisibility(View.VISIBLE);
				backKeyS = true;
				goback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						if(onBack != null)
							onBack.onClick(v);
						finish();
					}
				});
				// Closing the panel reports the key as not consumed.
				ret = false;
			}
		} else if (keyCode == 131 || keyCode == 132) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the key-up of 131 and 132 to match onKeyDown, and passes every other key to
		// super.
		if (keyCode == 131 || keyCode == 132) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
