/*
 * Shows the stock list, requesting it when the screen opens and again on each pull-to-refresh.
 * Each successful reply's "detailList" fills four parallel arrays and rebuilds mylist on the UI
 * thread, and the arrays feed ThreeTvAdapter. The return button passes mylist to ERGActivity. That
 * button's click handler is attached inside onComplete, after the success check, so the button
 * does nothing until the first reply of any kind has arrived.
 */
package com.fenneto.instantx.store;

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
import com.fenneto.instantx.adapter.ThreeTvAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.model.Lottery;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询库存界面
public class QueryStockActivity extends BaseActivity implements RequestListener {
	private ListView lv;
	/**
	 * planNames, ticketCounts, amounts and rawAmounts are parallel: index i describes the same
	 * detailList row.
	 */
	private String[] planNames = new String[] {};
	private String[] ticketCounts = new String[] {};
	private String[] amounts = new String[] {};
	/**
	 * The same amount as amounts, kept unformatted; it is the value handed to each Lottery.
	 */
	private String[] rawAmounts = new String[] {};
	private Button returnGoods;// 退货
	private List<Lottery> mylist = new ArrayList<Lottery>();

	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.title_activity_store);
		lv = (ListView) findViewById(R.id.list);
		// 下拉刷新
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.RefreceColor));
		// 退货
		returnGoods = (Button) findViewById(R.id.apply);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_query_stock);
		initData();
		initView();
		initHandle();
		// Runs after initView, so lv and returnGoods exist when the reply is handled.
		sendQueryStockMsg();
	}

	public void sendQueryStockMsg() {
		JSONObject jo = new JSONObject();
		Http.request(Http.QUERY_STOCK, jo, this);
	}

	@Override
	public void onComplete(NetResult res) {
		Log.e("yyc", "onComplete " + res.errorStr);
		if (res.jsonObject != null && res.errorCode == 0) {
			try {
				// A missing "detailList" throws here and is caught below; the table keeps its old
				// contents.
				final JSONArray array = res.jsonObject
						.getJSONArray("detailList");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The arrays are reallocated to the new row count, so an empty detailList
						// gives an empty table and an empty mylist.
						int length = array.length();
						planNames = new String[length];
						ticketCounts = new String[length];
						amounts = new String[length];
						rawAmounts = new String[length];
						// 重新加载前清空旧数据
						mylist.clear();
						for (int i = 0; i < length; i++) {
							// Each row is parsed on its own. If a row lacks a field, the entries
							// set before the failure stay filled, the rest stay null, and no
							// Lottery is added, so mylist can be shorter than the arrays.
							try {
								planNames[i] = array.getJSONObject(i)
										.getString("planName");
								ticketCounts[i] = String.valueOf(array
										.getJSONObject(i).getInt("tickets"));
								// "amount" is read twice: once formatted for display, and once as
								// its plain digits, e.g. 1500 stored as "1500" in rawAmounts.
								amounts[i] = App.getPriceFormated(array
										.getJSONObject(i).getLong("amount"));
								rawAmounts[i] = String.valueOf(array.getJSONObject(i)
										.getLong("amount"));
								Lottery l = new Lottery(planNames[i],
										ticketCounts[i], rawAmounts[i]);
								mylist.add(l);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						ThreeTvAdapter adapter = new ThreeTvAdapter(
								QueryStockActivity.this, planNames,
								ticketCounts, amounts,
								R.layout.query_stock_item);
						lv.setAdapter(adapter);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 点击退货按钮
		returnGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mylist is empty before any successful reply, when detailList is empty, or when
				// every row failed to parse.
				if (mylist.size() != 0) {
					Intent intent = new Intent(QueryStockActivity.this,
							ERGActivity.class);
					// mylist is always an ArrayList here, which is Serializable, so the cast
					// holds.
					intent.putExtra("list", (Serializable) mylist);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					App.showMessage(QueryStockActivity.this.getString(R.string.at_least_oneOrder), QueryStockActivity.this.getString(R.string.no_order_choose));
				}
			}
		});

	}

	/**
	 * Message 17 only turns off the refresh spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 17) {
				mSwipeLayout.setRefreshing(false);
			}
		};
	};

	@Override
	public void onRefresh() {
		sendQueryStockMsg();
		// The spinner is hidden after a fixed 1000 ms whether or not the reply has arrived.
		handler.sendEmptyMessageDelayed(17, 1000);
	}
}
