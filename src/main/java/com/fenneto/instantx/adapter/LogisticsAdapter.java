package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneto.instantx.R;

/**
 * Four columns a row (tv1 to tv4): a tag's movements, warehouse, operation, operator and time.
 */
public class LogisticsAdapter extends BaseAdapter {
	private Context mContext;

	private String [] warehouse;
	private String [] operation;
	private String [] operator;
	private String [] time;

	private int id;

	public LogisticsAdapter(Context mContext, String [] warehouse, String [] operation, String [] operator, String [] time, int id) {
		this.mContext = mContext;
		this.warehouse = warehouse;
		this.operation = operation;
		this.operator = operator;
		this.time = time;
		this.id = id;
	}

	public void setData(String [] warehouse, String [] operation, String [] operator) {
		this.warehouse = warehouse;
		this.operation = operation;
		this.operator = operator;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return warehouse.length;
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
			view = LayoutInflater.from(mContext).inflate(id, null);
		}
		((TextView) view.findViewById(R.id.tv1)).setText(warehouse[position]);
		((TextView) view.findViewById(R.id.tv2)).setText(operation[position]);
		((TextView) view.findViewById(R.id.tv3)).setText(operator[position]);
		((TextView) view.findViewById(R.id.tv4)).setText(time[position]);
		return view;
	}

}
