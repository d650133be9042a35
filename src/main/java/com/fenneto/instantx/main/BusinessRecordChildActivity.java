/*
 * Shows the lines of one deal. onCreate reads the deal number and type from the intent and sends
 * the record request for that type. onComplete then turns the reply's detailList into three
 * columns (plan name, tickets and amount) for a ThreeTvAdapter.
 */
package com.fenneto.instantx.main;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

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
 * The lines of one deal of BusinessRecordActivity: extra "dealNo", and "type" 1 sale, 2 payout,
 * 3 return.
 */
public class BusinessRecordChildActivity extends BaseActivity implements RequestListener {

	private ListView lv;
	private String dealNo;
	private String type;

	@Override
	public void initData() {
		super.initData();
		dealNo = getIntent().getStringExtra("dealNo");
		type = getIntent().getStringExtra("type");
	}

	@Override
	public void initView() {
		super.initView();
		setMiddleText(getString(R.string.title_activity_business_record_child, dealNo));
		lv = (ListView) findViewById(R.id.business_record_child_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_business_record_child);
		initData();
		initView();
		initHandle();

		sendRecordMsg();
	}

	public void sendRecordMsg() {
		// The sales record is the default, so any type other than "2" or "3", a missing type
		// included, asks for sales.
		int cmd = Http.MKT_MGR_SALES_RECORD;
		if ("2".equals(type)) {
			cmd = Http.MKT_MGR_PAYOUT_RECORD;
		} else if ("3".equals(type)) {
			cmd = Http.MKT_MGR_RETURN_RECORD;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("dealNo", dealNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Http.request(cmd, jo, this);
	}

	@Override
	public void onComplete(NetResult res) {
		Log.e("yyc", "onComplete " + res.errorStr);
		if (res.jsonObject != null && res.errorCode == 0) {
			try {
				// A reply without detailList throws here, before any UI work, and the list stays
				// empty.
				final JSONArray array = res.jsonObject.getJSONArray("detailList");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int length = array.length();
						String[] names = new String[length];
						String[] tickets = new String[length];
						String[] amounts = new String[length];
						// If a field fails to parse, that row keeps null from that field on, and
						// the other rows still show.
						for (int i = 0; i < length; i++) {
							try {
								JSONObject jo = array.getJSONObject(i);
								names[i] = jo.getString("planName");
								tickets[i] = String.valueOf(jo.getInt("tickets"));
								// The amount is formatted by App.getPriceFormated and followed by
								// the currency unit string.
								amounts[i] = App.getPriceFormated(jo.getLong("amount")) + App.getResString(R.string.com_unit);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						lv.setAdapter(new ThreeTvAdapter(BusinessRecordChildActivity.this, names, tickets, amounts,
								R.layout.business_record_child_item));
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			App.showMessage(res.errorCode, res.errorStr, App.getResString(R.string.com_tishi));
		}
	}
}
