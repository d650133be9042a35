/*
 * Shows the tracking history of a scanned code. ScanActivity hands each decoded scan to onScan,
 * which labels the pack unit and fills the spec and code fields. For non-ticket units it also
 * sends the code through sendLogisticsMsg. The reply arrives in onComplete, which copies the
 * recordList entries into four parallel arrays and binds them to the ListView through a new
 * LogisticsAdapter. These arrays start with two sample rows, each reply replaces all four, and
 * initData shows whatever they currently hold.
 */
package com.fenneto.instantx.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.alverel.packinfo.EunmPackUnit;
import com.alverel.packinfo.PackInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.LogisticsAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends ScanActivity implements RequestListener {

	private TextView spec, code;
	/**
	 * Parallel arrays indexed by row: entry i of all four arrays describes one record.
	 */
	private String[] warehouses = new String[]{"一晚","一晚"};
	private String[] operations = new String[]{"2015-2-3","2014-3-4"};
	private String[] operators = new String[]{"张三","李四"};
	private String[] times = new String[]{"入库","出库"};
	private ListView lv;

	
	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.logistics);
		lv = (ListView) findViewById(R.id.list1);
		spec = (TextView) findViewById(R.id.spec_value);
		code = (TextView) findViewById(R.id.code_value);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.RefreceColor));
		// Refresh is wired up but starts disabled, so the layout ignores swipes until something
		// enables it.
		mSwipeLayout.setEnabled(false);
	}
	
	@Override
	public void onStartScan() {
		resetData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_logistics);
		this.initView();
		initHandle();

	}

	@Override
	public void initData() {
		spec.setText("");
		code.setText("");
		LogisticsAdapter adapter = new LogisticsAdapter(this, warehouses, operations, operators , times ,
                R.layout.logistics_item);
        lv.setAdapter(adapter);
	}
	
	public void resetData() {
		spec.setText("");
		code.setText("");
		// Skips the list when no adapter has been bound yet.
		if (lv != null && lv.getAdapter() != null)
			((LogisticsAdapter) lv.getAdapter()).setData(new String[0], new String[0] , new String[0]);
	}
	
	public void sendLogisticsMsg(String code) {
		// The request body is {"tagNo": code, "count": 500}. Passing this activity as the listener
		// routes the result to onComplete.
		JSONObject jo = new JSONObject();
		try {
			jo.put("tagNo", code);
			jo.put("count", 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Http.request(Http.MKT_MGR_LOGISTICS, jo, this);
	}

	@Override
	public void onComplete(NetResult res) {
		Log.e("yyc", "onComplete " + res.errorStr);
		// Only a non-null body with error code 0 is used; any other result leaves the list
		// unchanged.
		if (res.jsonObject != null && res.errorCode == 0) {
			try {
				// getJSONArray throws when recordList is missing, and the outer catch logs that
				// without touching the list.
				final JSONArray deliveryList = res.jsonObject
						.getJSONArray("recordList");
				if (deliveryList != null) {
					// The arrays and the ListView are rewritten inside runOnUiThread, so the view
					// is only touched on the UI thread whatever thread delivers the result.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int listLength = deliveryList.length(); 
							// The arrays are sized to the reply, so an empty recordList gives an
							// empty list.
							warehouses = new String[listLength];
							operations = new String[listLength];
							operators = new String[listLength];
							times = new String[listLength];
							for (int i = 0; i < listLength; i++) {
								// A malformed entry is logged and skipped, and any of its slots
								// not yet read stay null.
								try {
									JSONObject jo = deliveryList.getJSONObject(i);
									warehouses[i] = jo.getString("warehouse");
									operations[i] = jo.getString("operation");
									operators[i] = jo.getString("operator");
									times[i] = jo.getString("time");
									// A 19-character value such as 2015-02-03 14:25:36 keeps
									// characters 5 to 15, giving 02-03 14:25; other lengths are
									// shown unchanged.
									if (times[i].length() == 19){
										times[i] = times[i].substring(5,16);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							LogisticsAdapter adapter = new LogisticsAdapter(LogisticsActivity.this, warehouses, operations, operators , times ,
					                R.layout.logistics_item);
					        lv.setAdapter(adapter);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onScan(PackInfo pi, String code) {
		// A true result makes ScanActivity play sample 1, and stopScanFlag decides whether
		// scanning stops after this code.
		boolean r = false;
		if (pi != null) {
			// Ticket units clear the fields, keep scanning running and play sample 2, with no
			// request sent.
			if (pi.getPackUnit() == EunmPackUnit.ticket) {
				Log.e("lxd", "41");
				spec.setText(R.string.specifications_default);
				this.code.setText("");
				stopScanFlag = false;
				soundPool.play(2, 1f, 1f, 0, 0, 1f);
			} else {
				if (pi.getPackUnit() == EunmPackUnit.Trunck) {
					spec.setText(R.string.specifications_trunck);
					// Joins the batch code and pack unit code with a hyphen; for example, batch
					// B12 and unit 7 give B12-7.
					String s = pi.getBatchCode() + "-" + pi.getPackUnitCode();
					this.code.setText(s);
				} else if (pi.getPackUnit() == EunmPackUnit.Box) {
					spec.setText(R.string.specifications_box);
					String s = pi.getBatchCode() + "-" + pi.getPackUnitCode();
					this.code.setText(s);
				} else if (pi.getPackUnit() == EunmPackUnit.pkg) {
					spec.setText(R.string.specifications_packet);
					String s = pi.getBatchCode() + "-" + pi.getPackUnitCode();
					this.code.setText(s);
				} else if (pi.getPackUnit() == EunmPackUnit.ticket) {
					spec.setText(R.string.specifications_default);
					this.code.setText("");
					stopScanFlag = false;
					Log.e("yyc", "yyc stopScanFlag B " + stopScanFlag);
					soundPool.play(2, 1f, 1f, 0, 0, 1f);
					return r;
				} 
				// Reached for every non-ticket unit, and it sends the raw scanned string rather
				// than the joined display text.
				sendLogisticsMsg(code);
				stopScanFlag = true;
				r = true;
				Log.e("yyc", "yyc stopScanFlag A " + stopScanFlag);
			}
		}else {
			// An unparsed code keeps scanning running and returns false, so no success sound
			// plays.
			stopScanFlag = false;
			Log.e("yyc", "yyc stopScanFlag B " + stopScanFlag);
		}
		return r;
	}

	@Override
	public boolean isSame(PackInfo pi, String code) {
		// Always false, so rescanning the same code queries it again.
		return false;
	}

	@Override
	public String checkError(PackInfo pi, String code) {
		return null;
	}

	@Override
	public void onRefresh() {
		// Message 17 reaches the handler after 1000 ms and only ends the spinner; no data is
		// reloaded.
		handler.sendEmptyMessageDelayed(17, 1000);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				mSwipeLayout.setRefreshing(false);
				break;
			}
		}

	};
	@Override
	public void onStop(){
		super.onStop();
		// Stops the scanner once the screen is hidden; ScanActivity.onRestart restarts it if
		// scanning was active.
		App.stopScan();
	}
	
}
