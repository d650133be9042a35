package com.fenneto.instantx.expiry;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.main.ExpiryAdapter;

import java.util.ArrayList;

/**
 * The result of a payout that PutInStorage1 sent: each ticket with its prize and state, and the
 * totals. PutInStorage1 starts it for its request 1 and clears its list when this screen goes.
 */
public class ExpiryActivity extends BaseActivity {

	private ListView lv;
	private TextView totalCount;
	private TextView totalAmount;
	private ArrayList<String[]> listdata;

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		super.initData();
		listdata = (ArrayList<String[]>) getIntent().getSerializableExtra("listdata");
	}

	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.title_activity_expiry_result);
		totalCount = (TextView) findViewById(R.id.expiry_total_count);
		totalAmount = (TextView) findViewById(R.id.expiry_total_amount);
		lv = (ListView) findViewById(R.id.expiry_list);

		totalCount.setText(getString(R.string.expiry_total_count,
				App.getPriceFormated(getIntent().getIntExtra("totalCount", 0))));
		totalAmount.setText(getString(R.string.expiry_total_amount,
				App.getPriceFormated(getIntent().getLongExtra("totalAmount", 0)) + App.getResString(R.string.com_unit)));
		lv.setAdapter(new ExpiryAdapter(this, listdata));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_expiry_result);
		initData();
		initView();
		initHandle();
	}
}
