package com.fenneto.instantx.adapter;

import android.content.Context;

import com.fenneto.instantx.R;

/**
 * The operator's deals: time, type, outlet code and amount on each row, four columns as the
 * logistics rows have.
 */
public class BusinessRecordAdapter extends LogisticsAdapter {

	public BusinessRecordAdapter(Context mContext, String [] time, String [] type, String [] outletCode, String [] amount) {
		super(mContext, time, type, outletCode, amount, R.layout.business_record_item);
	}

}
