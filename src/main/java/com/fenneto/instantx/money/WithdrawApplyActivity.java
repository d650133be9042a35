/*
 * Screen for requesting a withdrawal from the station's balance. On start it sends a
 * QUERY_BUSINESS request and, when the reply comes, stores the returned balance in the shared
 * appData.balance and shows it. Pressing apply checks the typed amount against that balance, then
 * opens a password dialog whose confirm button sends WITHDRAW_APPLY with the amount and an MD5
 * hash of the password. onComplete tells the two replies apart by cmd; a successful withdrawal
 * returns the user to WithdrawListActivity.
 */
package com.fenneto.instantx.money;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawApplyActivity extends BaseActivity implements View.OnClickListener , RequestListener {



	/**
	 * Static field that WithdrawListActivity sets to itself before opening the withdraw flow.
	 */
	public static WithdrawListActivity prevActivity = null;


	private EditText amount = null;

	private TextView textBalance;
	
	private Button apply;
	

	private EditText editText;
	private LinearLayout editLayout;

	@Override
	public void initView() {
		super.initView();

		setMiddleText(R.string.withdraw_apply);

		amount = (EditText)findViewById(R.id.withdraw_amount);

		TextView tv = (TextView) findViewById(R.id.station_code);		
		tv.setText(appData.stationCode);	

		textBalance = (TextView) findViewById(R.id.account_amount);
		textBalance.setText(App.getPriceFormated(appData.balance) + App.getResString(R.string.com_unit) );

		apply = (Button)findViewById(R.id.withdraw_apply);
		apply.setOnClickListener(this);
		
		

	}

	/**
	 * 初始化数据，请求CASH的相关信息，主要是余额信息
	 */
	@Override
	public void initHandle()
	{
		JSONObject jo1 = new JSONObject();
		try {
			jo1.put("outletCode", appData.stationCode);
			// Only the first record is requested; the handler reads just the balance from the
			// reply.
			jo1.put("count", 1);	

			Http.request(Http.QUERY_BUSINESS, jo1, this);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity(this, R.layout.activity_apply_withdraw);

		initData();
		initView();

		initHandle();	
	}



	@Override
	public void onClick(View v)
	{
		if ( v.getId() == R.id.withdraw_apply )
		{
			String  amountStr = amount.getText().toString();

			// At most 18 digits, so the value always fits in a long (the largest,
			// 999999999999999999, is below Long.MAX_VALUE), and signs or decimals are rejected
			// here.
			if ( !amountStr.matches("\\d{1,18}") ) {
				App.showMessage(R.string.withdraw_num_error ,R.string.com_tishi);
			}
			else {
				long amountLong = Long.parseLong(amountStr);

				// Zero is rejected, and so is anything above the cached balance: with balance 500,
				// an input of 600 shows the error and 500 passes.
				if ( amountLong <= 0 || appData.balance < amountLong ) {
					App.showMessage(R.string.withdraw_num_error ,R.string.com_tishi);
				}
				else {
					checkPassword();
				}
			}
		}
	}

	/**
	 * 选择是否需要密码验证对话框
	 */
	public void checkPassword()
	{	
		// A new layout is inflated on each click, so the dialog never reuses the view from an
		// earlier one.
		editLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.login_set_conf,null);
		editText = (EditText)editLayout.findViewById(R.id.sys_set_password);	
		editText.setHint(R.string.string_site_password);

		// If the view already has a parent it is detached first, since setView cannot take a view
		// that is still attached.
		ViewGroup vg = (ViewGroup)(editLayout.getParent());

		if ( vg!= null ) {
			vg.removeView(editLayout);
		}

		new AlertDialog.Builder(this)
		.setTitle(R.string.string_site_password)
		.setView(editLayout)
		.setCancelable(false)			
		.setPositiveButton(R.string.string_comfirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dlg, int arg1)
			{
				String password = editText.getText().toString();				

				// 执行申请提现操作
				JSONObject jo = new JSONObject();
				// The amount is read from the field again here; it already passed the digit check
				// in onClick.
				String  amountStr = amount.getText().toString();
				long mountLong = Long.parseLong(amountStr);
				try {
					jo.put("outletCode", appData.stationCode);
					jo.put("amount", mountLong);
					// Only the MD5 hash of the password is sent, never the plain text.
					jo.put("password", Crypto.getMd5Hash( password.getBytes() ));

					Http.request(Http.WITHDRAW_APPLY, jo, WithdrawApplyActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		})
		.setNegativeButton(R.string.com_cancel, null)
		.show();
	}



	@Override
	public void onComplete(NetResult res) {
		String errStr = null;

		if ( res.jsonObject != null && res.errorCode == 0 ) {
			// Any successful reply whose cmd is not QUERY_BUSINESS is handled as a successful
			// withdrawal.
			if ( res.cmd == Http.QUERY_BUSINESS ) {

				try {
					final JSONObject result = res.jsonObject;
					// appData.balance is shared state that onClick checks amounts against.
					appData.balance = result.getLong("balance");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							textBalance.setText(App.getPriceFormated(appData.balance) + App.getResString(R.string.com_unit) );			

						}
					});

					Log.e("yyc", "yyc balance " + appData.balance);
				} catch (Exception e) {
				}
			}
			else {
				App.showMessage(R.string.withdraw_apply_success,R.string.com_tishi, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int arg1) {
						dlg.dismiss();

						// The return to the list runs 50 ms after the dialog is dismissed.
						App.postRun(new Runnable() {

							@Override
							public void run() {								
								Intent it = new Intent(WithdrawApplyActivity.this, WithdrawListActivity.class);
								// CLEAR_TOP brings back an existing WithdrawListActivity and
								// closes the screens above it instead of stacking a new copy.
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}

						}, 50);
					}
				});

				// Returning here skips the error dialog below.
				return;
			}
		}
		else {
			errStr = res.errorStr;
		}
		// errStr stays null on a successful balance query, and also when a failed reply has no
		// error text; in both cases no dialog appears.
		if ( errStr != null ) {
			App.showMessage(errStr, "Tip");
		}
	}
}
