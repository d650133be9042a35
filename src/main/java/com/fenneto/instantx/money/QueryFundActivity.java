/*
 * Screen that shows the station's available balance, credit limit and a list of fund records, all
 * filled from one QUERY_FUND request. The request is sent once from onCreate and again on each
 * pull-to-refresh. The reply arrives in onComplete, which moves the work to the UI thread to set
 * both amount labels and rebuild the list adapter from three parallel string arrays. A small
 * handler stops the refresh spinner on a fixed timer, apart from the reply.
 */
package com.fenneto.instantx.money;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.ThreeTvAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: QueryFundActivity
 * @Description: 资金查询
 */

public class QueryFundActivity extends BaseActivity implements
		RequestListener {

	private TextView remainder; // 可用余额
	private TextView limitOfCredit; // 可用额度

	/**
	 * Parallel arrays that share one index per record: time, type and formatted amount; they start
	 * empty and are replaced as a whole on each reply.
	 */
	private String[] times = {};
	private String[] types = {};
	private String[] amounts = {};
	private ListView lv;

	/**
	 * Only message 17 is handled; onRefresh posts it after one second to hide the refresh spinner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 下拉刷新结束
			case 17:
				// Spinner stops after the timer whether or not the reply has arrived.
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

		setMiddleText(R.string.title_activity_money);

		remainder = (TextView) findViewById(R.id.remainder);
		limitOfCredit = (TextView) findViewById(R.id.credit);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		/*
		 * 设置下拉刷新的按钮的颜色
		 */
		mSwipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.RefreceColor));
		lv = (ListView) findViewById(R.id.list);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity(this, R.layout.activity_query_fund);

		initData();
		initView();
		initHandle();

		// The query goes out after the views exist, so onComplete can write to them.
		sendQueryFundMsg();
	}

	public void sendQueryFundMsg() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("follow", "");
			// Empty follow value and a fixed page size of 500 records per query.
			jo.put("count", 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Http.request(Http.QUERY_FUND, jo, this);
	}

	@Override
	public void onComplete(NetResult res) {

		Log.e("yyc", "onComplete " + res.errorStr);

		// On a failed or empty reply nothing changes, so the old figures and list stay on screen.
		if (res.jsonObject != null && res.errorCode == 0) {
			try {
				final JSONObject result = res.jsonObject;
				JSONArray tempArray = null;
				if (!result.isNull("recordList"))
					tempArray = result.getJSONArray("recordList");
				// tempArray stays null when recordList is absent or JSON null; the final copy lets
				// the Runnable read it.
				final JSONArray array = tempArray;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// If either key is missing the JSONException skips both setText calls,
							// so neither label changes.
							long remain = result.getLong("balance");
							long limit = result.getLong("credit");
							String remain1 = App.getPriceFormated(remain)
									+ getString(R.string.com_unit);
							String limit1 = App.getPriceFormated(limit)
									+ getString(R.string.com_unit);
							remainder.setText(remain1);
							limitOfCredit.setText(limit1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Same check as above, so array is non-null inside this block.
						if (!result.isNull("recordList")) {
							int listLength = array.length();
							// All three arrays get the same length, which keeps them index-aligned
							// for the adapter.
							times = new String[listLength];
							types = new String[listLength];
							amounts = new String[listLength];
							for (int i = 0; i < listLength; i++) {
								try {
									times[i] = array.getJSONObject(i)
											.getString("time");
									types[i] = array.getJSONObject(i)
											.getString("type");
									amounts[i] = App
											.getPriceFormated(array
													.getJSONObject(i)
													.getLong("amount"));
								} catch (JSONException e) {
									// A record that fails to parse leaves null in its slot and the
									// loop goes on with the next one.
									e.printStackTrace();
								}
							}

							// A fresh adapter is built on every reply rather than updating the old
							// one.
							ThreeTvAdapter adapter = new ThreeTvAdapter(
									QueryFundActivity.this, times,
									types, amounts,
									R.layout.query_fund_item);
							lv.setAdapter(adapter);
						}

					}
				});
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}

	@Override
	public void onRefresh() {
		sendQueryFundMsg();
		handler.sendEmptyMessageDelayed(17, 1000);

	}

}
