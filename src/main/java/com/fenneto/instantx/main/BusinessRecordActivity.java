/*
 * Shows a list of transaction records fetched from the server. onCreate builds the views and sends
 * one query for up to 500 deals. onComplete parses dealList, then on the UI thread replaces six
 * parallel arrays and rebinds the list. Tapping a row opens BusinessRecordChildActivity with that
 * row's dealNo and dealtype. Pull-to-refresh resends the query and hides the spinner after a fixed
 * delay.
 */
package com.fenneto.instantx.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.BusinessRecordAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRecordActivity extends BaseActivity implements RequestListener{

	private TextView remainder, limitOfCredit;
	private ListView lv;
	/**
	 * Placeholder rows shown until the first response; the six arrays must stay the same length
	 * because a row index reads all of them.
	 */
	private String[] times = {"1982-2-3","1982-2-3","1982-2-3"};
	private String[] dealTypeNames = {"销售","兑奖","退票"};
	private String[] amounts = {"1000","1000","1000"};
	private String[] outletCodes = {"10da12","103130","1022300"};
	private String[] dealNos = {"001","002","003"};
	private String[] dealTypes = {"1","2","3"};
	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.transaction);
		remainder = (TextView) findViewById(R.id.remainder);
		limitOfCredit = (TextView) findViewById(R.id.credit);
		lv = (ListView) findViewById(R.id.list);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.RefreceColor));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Intent intent = new Intent(BusinessRecordActivity.this,BusinessRecordChildActivity.class);
				// The row position indexes dealNos and dealTypes directly, so these arrays must
				// stay in step with the rows the adapter shows.
				intent.putExtra("dealNo", dealNos[position]);
				intent.putExtra("type", dealTypes[position]);
				startActivity(intent);
			}
		});
		
	}

	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		initActivity(this, R.layout.activity_business_record);
		initView();
		initData();
		initHandle();
		
		sendQueryDealsMsg();
		
	}


	@Override
	public void initData() {
		
	}

	public void sendQueryDealsMsg(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("follow", "");
			jo.put("count", 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response arrives through onComplete, because this activity is the listener.
		Http.request(Http.MKT_MGR_TRANS_DAILY, jo, this);
		
	}
	
	@Override
	public void onComplete(final NetResult res) {
		
		// Runs for every response; the list is rebuilt only when a JSON body came back with error
		// code 0.
		Log.e("yyc", "onComplete " + res.errorStr);
		if(res.jsonObject != null && 0 == res.errorCode){
			try {
				JSONObject ja = res.jsonObject;
				final JSONArray array;
				// A missing or null dealList leaves array null, and the list then keeps its
				// previous rows.
				if(!ja.isNull("dealList"))
				{
					array = ja.getJSONArray("dealList");
				}
				else
				{
					array = null;
				}
				
				// The arrays are replaced inside the UI-thread runnable, so a row tap never reads
				// arrays that are only half rebuilt.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						if(array != null)
						{
							int count = array.length();
							times = new String[count];
							dealTypeNames = new String[count];
							amounts = new String[count];
							outletCodes = new String[count];
							dealNos = new String[count];
							dealTypes = new String[count];
							for (int i = 0; i < count; i++) {
								try {
									times[i] = array.getJSONObject(i).getString("time");
									// A 19-character timestamp such as yyyy-MM-dd HH:mm:ss keeps
									// characters 5 to 15, giving MM-dd HH:mm without the year or
									// seconds.
									if(times[i].length()==19)
									{
										times[i] = times[i].substring(5, 16);
									}
									
									dealTypeNames[i] = array.getJSONObject(i).getString("dealtypeValue");
									// The raw long amount goes through App.getPriceFormated, and
									// the unit string is appended to the result.
									amounts[i] = App.getPriceFormated(array.getJSONObject(i).getLong("amount")) + App.getResString(R.string.com_unit);
									outletCodes[i] = array.getJSONObject(i).getString("outletCode");
									dealNos[i] = array.getJSONObject(i).getString("dealNo");
									dealTypes[i] = array.getJSONObject(i).getString("dealtype");
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
							}
							
							// The adapter takes outletCode before amount, so outletCodes goes
							// before amounts.
							BusinessRecordAdapter adapter = new BusinessRecordAdapter(BusinessRecordActivity.this,
									times,
									dealTypeNames,
									outletCodes,
									amounts);
							lv.setAdapter(adapter);
						}
						
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 17) {
				mSwipeLayout.setRefreshing(false);
			}
		}
	};
	
	@Override
	public void onRefresh() {	
		sendQueryDealsMsg();
		// Message 17 clears the spinner after 1000 ms whether or not the response has arrived yet.
		handler.sendEmptyMessageDelayed(17, 1000);
		
	}

}
