/*
 * Lists the station's withdrawal records and starts the apply and confirm flows. initView sends a
 * STATION_WITHDRAW_LIST request; onComplete stores the returned array in the static data field and
 * the balance in appData.balance, then loadData binds the array to the list on the UI thread. The
 * apply button opens ChooseWithdrawWayActivity, and doConfirm hands a code and amount to
 * WithdrawConfirmActivity through its static fields. Pull-to-refresh repeats the same request.
 */
package com.fenneto.instantx.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.WithdrawListitemAdapter;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;
import com.fenneto.instantx.site.ChooseWithdrawWayActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawListActivity extends BaseActivity implements View.OnClickListener, RequestListener {

	/**
	 * Static so the latest reply is kept outside a single instance; onComplete writes it and
	 * loadData reads it.
	 */
	public static JSONArray data;

	private Button apply;
	private ListView lv;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 下拉刷新结束
			case 17:
				mSwipeLayout.setRefreshing(false);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.title_activity_withdraw);

		apply = (Button) findViewById(R.id.withdraw_apply);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		/*
		 * 设置下拉刷新的按钮的颜色
		 */
		mSwipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.RefreceColor));
		lv = (ListView) findViewById(R.id.withdraw_list);
		apply.setOnClickListener(this);

		// The first request goes out from initView, so it fires during onCreate.
		initLoad();

	}

	private void loadData(){

		// 从网络请求完数据
		WithdrawListitemAdapter adapter = new WithdrawListitemAdapter(
				WithdrawListActivity.this, data, R.layout.withdraw_item);
		// A new adapter wraps the whole current array on every load.
		lv.setAdapter(adapter);


	}



	private void initLoad()
	{
		JSONObject jo = new JSONObject();
		try {
			jo.put("outletCode", appData.stationCode);
			// Up to 500 withdrawal records per request.
			jo.put("count", 500);	

			Http.request(Http.STATION_WITHDRAW_LIST, jo, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity(this, R.layout.activity_withdraw);

		initData();
		initView();

		initHandle();
	}

	public void doConfirm(String _withdrawCode, long _withdrawAmount) {
		Intent intent = new Intent(this,WithdrawConfirmActivity.class);
		// The static fields must be set before startActivity, because the confirm screen's
		// initView reads withdrawAmount.
		WithdrawConfirmActivity.withdrawCode = _withdrawCode;
		WithdrawConfirmActivity.withdrawAmount = _withdrawAmount;

		WithdrawConfirmActivity.prevActivity = this;
		this.startActivity(intent);
	}


	@Override
	public void onClick(View v)
	{
		if ( v.getId() == R.id.withdraw_apply )
		{
			// The apply button opens ChooseWithdrawWayActivity rather than WithdrawApplyActivity,
			// but first records this screen in WithdrawApplyActivity.prevActivity.
			WithdrawApplyActivity.prevActivity = this;
			startActivity( new Intent(this, ChooseWithdrawWayActivity.class ) );
		}
	}


	@Override
	public void onComplete(NetResult res) {

		Log.e("yyc", "onComplete " + res.errorStr);

		// Replies for any other cmd, and failed replies, are ignored.
		if ( res.jsonObject != null && res.cmd == Http.STATION_WITHDRAW_LIST && res.errorCode == 0 ) {
			try {
				final JSONObject site = res.jsonObject;					
				// If withdrawnList or balance is missing, the exception leaves data, the balance
				// and the shown list unchanged.
				JSONArray ja = site.getJSONArray("withdrawnList");
				// Updates the balance that WithdrawApplyActivity checks amounts against.
				appData.balance = site.getLong("balance"); 	
				
				data = ja;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadData();
					}
				});
			} catch (JSONException e) {
				Log.e("yyc", "process 0 data error!!!");
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onRefresh() {
		initLoad();
		// The spinner is hidden after a fixed 1000 ms, whether or not the reply has arrived.
		handler.sendEmptyMessageDelayed(17, 1000);
	}
}
