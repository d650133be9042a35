/*
 * Shows one menu row per name, each with the picture at the same index in logos; getItem returns
 * the name and getItemId the position.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneto.instantx.R;

/**
 * A menu of entries, each a picture and a name; it also lists the money accounts (recharge and
 * withdraw ways).
 */
public class menuAdapter extends BaseAdapter {
	private Context mContext;
	private String [] names;
	private int [] logos;

	/**
	 * names and logos are paired by index and getCount reads only names, so logos needs at least
	 * as many entries as names.
	 */
	public menuAdapter(Context mContext, String [] names, int [] logos) {
		this.mContext = mContext;
		this.names = names;
		this.logos = logos;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row gets both its picture and its name set again, so reuse shows nothing
		// stale.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
		}
		((ImageView) view.findViewById(R.id.menu_logo)).setImageResource(logos[position]);
		((TextView) view.findViewById(R.id.menu_name)).setText(names[position]);
		return view;
	}

}
