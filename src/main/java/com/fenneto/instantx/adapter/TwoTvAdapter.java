/*
 * Fills two text views, with ids tv1 and tv2 in a caller-chosen layout, from two parallel string
 * arrays, with an optional per-row color for the second column.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneto.instantx.R;

public class TwoTvAdapter extends BaseAdapter {
	private Context mContext;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private String [] string1;	
	private String [] string2;


	private int id;
	private int[] colors;

	public  TwoTvAdapter(Context mContext, String [] string1, String [] string2, int id) {
		this.mContext=mContext;
		this.string1 = string1;
		this.string2 = string2;
		this.id = id;
	}

	public  void setColors(int[] colors){
		this.colors=colors;
	}

	/**
	 * Column3 is ignored; the first two arrays replace the current ones and the list refreshes.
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
			view = LayoutInflater.from(mContext).inflate(id, null);
		}
		else{
			view=convertView;
		}
		tv1=(TextView)view.findViewById(R.id.tv1);
		tv2=(TextView)view.findViewById(R.id.tv2);
		tv1.setText(string1[position]);
		tv2.setText(string2[position]);
		// When colors is set, it needs one entry per row.
		if(colors!=null) {
			tv2.setTextColor(colors[position]);
		}
		return view;
	}

	@Override
	public int getCount() {
		// The row count comes from the first array, so the second array must be at least as long.
		return string1.length;
	}

}
