package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneto.instantx.R;

/**
 * The operator's deals: time, type, outlet code and amount on each row.
 */
public class BusinessRecordAdapter extends BaseAdapter {
	private Context mContext;

	private String [] time;
	private String [] type;
	private String [] outletCode;
	private String [] amount;

	public BusinessRecordAdapter(Context mContext, String [] time, String [] type, String [] outletCode, String [] amount) {
		this.mContext = mContext;
		this.time = time;
		this.type = type;
		this.outletCode = outletCode;
		this.amount = amount;
	}

	@Override
	public int getCount() {
		return time.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.business_record_item, null);
		}
		((TextView) view.findViewById(R.id.tv1)).setText(time[position]);
		((TextView) view.findViewById(R.id.tv2)).setText(type[position]);
		((TextView) view.findViewById(R.id.tv3)).setText(outletCode[position]);
		((TextView) view.findViewById(R.id.tv4)).setText(amount[position]);
		return view;
	}

}
