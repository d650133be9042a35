/*
 * Shows the items passed in under the intent extra "list", totals their money and ticket counts,
 * and sends a return-goods request once the user confirms in a dialog. onCreate runs initData
 * before initView, so the intent's list replaces the empty default before the adapter is built and
 * the totals are summed. The request's result comes back through onComplete. On success it returns
 * to QueryStockActivity, clearing this screen from the back stack; on failure it shows the error.
 */
package com.fenneto.instantx.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.PreDFGAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.model.Lottery;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//确认退货界面
public class ERGActivity extends BaseActivity implements View.OnClickListener,
		RequestListener {
	private List<Lottery> mylist = new ArrayList<Lottery>();
	private Button ensure;
	private PreDFGAdapter upAdapter;
	private ListView lv;
	private TextView tv_amount, tv_quantity;
	/**
	 * Sum of every item's money string parsed with Long.valueOf, shown through
	 * App.getPriceFormated.
	 */
	private long amount;// 总金额
	private long quantity;// 总票数

	@Override
	public void initView() {
		super.initView();
		setMiddleText(R.string.ensure_return);
		lv = (ListView) findViewById(R.id.list);
		ensure = (Button) findViewById(R.id.ensure);
		tv_amount = (TextView) findViewById(R.id.amount);
		tv_quantity = (TextView) findViewById(R.id.money);
		ensure.setOnClickListener(this);
		// 填充数据(传参)
		upAdapter = new PreDFGAdapter(this, mylist, R.layout.ensure_dfg_item);
		lv.setAdapter(upAdapter);
		// Both totals start at 0 and are summed once here. For example, items with money "500" and
		// "300" and quantities "2" and "1" give amount 800 and quantity 3. A non-numeric string
		// makes Long.valueOf throw.
		for (int i = 0; i < mylist.size(); i++) {
			amount += Long.valueOf(mylist.get(i).getMoney());
			quantity += Long.valueOf(mylist.get(i).getQuantity());
		}
		tv_amount.setText(App.getResString(R.string.total_sum) + " "
				+ App.getPriceFormated(amount) + App.getResString(R.string.com_unit));
		tv_quantity.setText(App.getResString(R.string.total_num) + " "
				+ String.valueOf(quantity));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(this, R.layout.activity_erg);
		initData();
		initView();
		initHandle();
	}

	/**
	 * The body is an empty JSON object and carries none of the listed items; this activity is the
	 * listener, so the reply arrives in onComplete.
	 */
	public void sendReturnMsg() {
		JSONObject jo = new JSONObject();
		Http.request(Http.RETURN_GOODS, jo, this);
	}

	@Override
	public void initData() {
		// Unchecked cast of the serialized extra; it replaces the default empty list.
		mylist = (List<Lottery>) getIntent().getSerializableExtra("list");
	}

	@Override
	public void onComplete(NetResult res) {
		Log.e("yyc", "onComplete " + res.errorStr);
		// Only a non-null body with errorCode 0 counts as success; a failure shows its message.
		if (res.jsonObject != null && res.errorCode == 0) {
			// The success toast and the navigation are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.showToast(R.string.return_success);
					Intent intent = new Intent(ERGActivity.this,
							QueryStockActivity.class);
					// With CLEAR_TOP, if QueryStockActivity is already in the task, the activities
					// above it, this one included, are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		} else {
			App.showMessage(res.errorCode, res.errorStr, App.getResString(R.string.com_tishi));
		}

	}

	@Override
	public void onClick(View arg0) {
		// Only the ensure button is registered, so any click opens the confirmation. Only the
		// positive button sends the request; the negative button has a null listener and just
		// dismisses.
		new AlertDialog.Builder(this)
				.setTitle(App.getResString(R.string.return_tips))
				.setMessage(App.getResString(R.string.ensure_return1))
				.setPositiveButton(App.getResString(R.string.string_comfirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendReturnMsg();
							}
						})
				.setNegativeButton(
						App.getResString(R.string.com_cancel), null)
				.show();

	}
}
