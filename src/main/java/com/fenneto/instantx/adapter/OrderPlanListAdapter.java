/*
 * Shows one checkbox row per plan name and keeps each row's checked state in the static
 * OrderApplyActivity.tempChecks array, indexed by position, so the state survives view recycling
 * and that activity can read it.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.site.OrderApplyActivity;

public class OrderPlanListAdapter extends BaseAdapter {
	private Context mContext;
	private TextView tv1,tv3;
	private CheckBox cb;
	
	private String [] string1;	
	private String [] string2;


	private int id;
	private int[] colors;

	public  OrderPlanListAdapter(Context mContext,String [] string1) {
		this.mContext=mContext;
		this.string1 = string1;
	}

	public  void setColors(int[] colors){
		this.colors=colors;
	}

	/**
	 * Column3 is not stored; the first two arrays replace the current ones and the list refreshes.
	 */
	public void setData(String [] Column1,String [] Column2,String [] Column3){
		string1=Column1;
		string2=Column2;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		if(convertView==null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.order_select_plan_item, null);
		}
		else{
			view=convertView;
		}
		tv1=(TextView)view.findViewById(R.id.name);
		cb=(CheckBox)view.findViewById(R.id.cb);
		// The listener is replaced before setChecked so that, on a recycled view, the old listener
		// cannot write this row's value into the previous row's slot; tempChecks must be at least
		// as long as the name array.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				OrderApplyActivity.tempChecks[position] = isChecked;
			}
		});
		cb.setChecked(OrderApplyActivity.tempChecks[position]);
		tv1.setText(string1[position]);
		return view;
	}

	@Override
	public int getCount() {
		return string1.length;
	}

}
