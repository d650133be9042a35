/*
 * Feeds a ListView one row per Lottery entry, inflating the row layout whose resource id the
 * caller passes and filling its three text views with the plan name, the ticket quantity and the
 * money formatted by App.getPriceFormated.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.model.Lottery;

import java.util.List;

/**
 * The stock to be returned: plan name, tickets and amount of each plan.
 */
public class PreDFGAdapter extends BaseAdapter {
	private Context mContext;
	private List<Lottery> list;
	private int id;

	/**
	 * The list is kept by reference, and id must name a layout that contains tv1, tv2 and tv3.
	 */
	public PreDFGAdapter(Context mContext, List<Lottery> list, int id) {
		this.mContext = mContext;
		this.list = list;
		this.id = id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is; all three text views are set again below, so nothing
		// from the earlier row stays on screen.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(id, null);
		}
		// Positions map straight onto list entries, and getCount returns list.size(), so position
		// stays within the list.
		Lottery l = list.get(position);
		((TextView) view.findViewById(R.id.tv1)).setText(l.getName());
		((TextView) view.findViewById(R.id.tv2)).setText(l.getQuantity());
		((TextView) view.findViewById(R.id.tv3)).setText(App.getPriceFormated(Long.valueOf(l.getMoney())));
		return view;
	}

}
