/*
 * Shows withdrawal records from a JSON array, one row each with time, formatted amount and status
 * text, bound through a view holder kept in the row's tag. Rows in state 3 show an underlined
 * confirm button whose tag is the holder. Tapping that button passes the row's withdrawal code and
 * amount to the activity's doConfirm.
 */
package com.fenneto.instantx.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.money.WithdrawListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawListitemAdapter extends BaseAdapter implements View.OnClickListener {
	private WithdrawListActivity mActivity = null;
	private int res_id = 0;
	private JSONArray jsonData = null;
	
	/**
	 * Holds both the row's views and the data of the record bound last; the button tag points to
	 * it, so a click reads the current record.
	 */
	public final class WithdrawItem {
		public TextView tv1 = null;
		public TextView tv2 = null;
		public TextView tv3 = null;
		public Button btn = null;
		public int state = 0;
		public long amount = 0;
		public String withdrawCode = "";
	}

	public WithdrawListitemAdapter(WithdrawListActivity context, final JSONArray jsonData, int layout) {
		mActivity = context;
		this.jsonData = jsonData;
		res_id = layout;
	}

	@Override
	public int getCount() {
		// A null array shows an empty list.
		return jsonData != null ? jsonData.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WithdrawItem wi = null;
		if(convertView == null){
			wi = new WithdrawItem();
			convertView = LayoutInflater.from(mActivity).inflate(res_id, null);
			wi.tv1 = (TextView)convertView.findViewById(R.id.withdraw_date);
			wi.tv2 = (TextView)convertView.findViewById(R.id.withdraw_amount);
			wi.tv3 = (TextView)convertView.findViewById(R.id.withdraw_state);
			wi.btn = (Button)convertView.findViewById(R.id.withdraw_confirm);
			wi.btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			wi.btn.setOnClickListener(this);
			convertView.setTag(wi);
		}else{
			wi = (WithdrawItem)convertView.getTag();
		}
		try {
			JSONObject obj = jsonData.getJSONObject(position);
			String time = obj.getString("time");
			// Times shorter than five characters become seven spaces, so the five-character cut
			// below cannot go out of range; longer times keep their first five characters.
			if (time.length() < 5) time = "       ";
			wi.state = obj.getInt("status");
			wi.amount = obj.getLong("amount");
			wi.withdrawCode = obj.getString("withdrawnCode");
			wi.tv1.setText(time.subSequence(0, 5));
			wi.tv2.setText(App.getPriceFormated(wi.amount));
			String sv = obj.getString("statusValue");
			wi.tv3.setText(sv);
			// only withdrawals in state 3 can be confirmed
			if (wi.state == 3) {
				wi.btn.setVisibility(View.VISIBLE);
				wi.btn.setTag(wi);
				wi.btn.setOnClickListener(this);
			}else {
				wi.btn.setVisibility(View.INVISIBLE);
				// Clearing the tag and listener means taps on hidden buttons of recycled rows do
				// nothing.
				wi.btn.setTag(null);
				wi.btn.setOnClickListener(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public void onClick(View btn) {
		// Buttons without a holder tag are ignored.
		if (btn.getTag() != null) {
			WithdrawItem wi = (WithdrawItem)btn.getTag();
			mActivity.doConfirm(wi.withdrawCode, wi.amount);
		}
	}
}
