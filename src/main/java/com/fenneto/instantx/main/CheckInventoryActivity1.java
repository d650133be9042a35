/*
 * Lists the outcome of a store check. It reads tagList from the static data set by the caller and
 * marks each tag as in stock, or not in stock in red. It counts both kinds and hands the tags,
 * states and colours to a TwoTvAdapter.
 */
package com.fenneto.instantx.main;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.TwoTvAdapter;
import com.fenneto.instantx.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store-check reply that CheckInventoryActivity leaves in data: each scanned pack and whether
 * it is in stock.
 */
public class CheckInventoryActivity1 extends BaseActivity {

	/** Set by CheckInventoryActivity before it starts this screen. */
	public static JSONObject data = null;

	private ListView lv;
	private TextView inStockCount;
	private TextView notInStockCount;

	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.title_activity_check_invy_result);
		inStockCount = (TextView) findViewById(R.id.in_stock_count);
		notInStockCount = (TextView) findViewById(R.id.not_in_stock_count);
		lv = (ListView) findViewById(R.id.check_result_list);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			// data must be set before the screen starts; a JSONException from a missing tagList or
			// entry field leaves the counts and the list unset.
			JSONArray tagList = data.getJSONArray("tagList");
			int length = tagList.length();
			String[] tags = new String[length];
			String[] states = new String[length];
			int[] colors = new int[length];
			int inStock = 0;
			for (int i = 0; i < length; i++) {
				JSONObject jo = tagList.getJSONObject(i);
				tags[i] = jo.getString("tagNo");
				if (jo.getBoolean("inStock")) {
					inStock++;
					states[i] = getString(R.string.check_invy_in_stock);
					colors[i] = Color.BLACK;
				} else {
					states[i] = getString(R.string.check_invy_not_in_stock);
					colors[i] = Color.RED;
				}
			}
			inStockCount.setText(getString(R.string.check_invy_in_stock_count, inStock));
			// The not-in-stock count is the total minus the in-stock count: 10 tags with 7 in
			// stock gives 3.
			notInStockCount.setText(getString(R.string.check_invy_not_in_stock_count, length - inStock));
			TwoTvAdapter adapter = new TwoTvAdapter(this, tags, states, R.layout.check_invy_result_item);
			adapter.setColors(colors);
			lv.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_check_invy_result);
		// initView runs before initData here because initData writes into the views that initView
		// looks up; in the other order those views would still be null.
		initView();
		initData();
		initHandle();
	}
}
