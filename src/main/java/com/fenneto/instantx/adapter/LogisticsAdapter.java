package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneto.instantx.R;

/**
 * Four columns a row (tv1 to tv4): a tag's movements, warehouse, operation, operator and time.
 * The first three are ThreeTvAdapter's.
 */
public class LogisticsAdapter extends ThreeTvAdapter {

	private String [] time;

	public LogisticsAdapter(Context mContext, String [] warehouse, String [] operation, String [] operator, String [] time, int id) {
		super(mContext, warehouse, operation, operator, id);
		this.time = time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tv4)).setText(time[position]);
		return view;
	}

}
