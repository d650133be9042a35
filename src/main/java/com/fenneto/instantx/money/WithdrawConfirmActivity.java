/*
 * Screen for confirming a pending withdrawal by entering the station password. The withdrawal code
 * and amount come through static fields that WithdrawListActivity.doConfirm sets before it starts
 * this screen; initView shows the amount. Submitting sends WITHDRAW_CONFIRM with an MD5 hash of
 * the password. A success dialog then returns to the list, and a failure shows the server's error
 * code and text.
 */
package com.fenneto.instantx.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class WithdrawConfirmActivity extends BaseActivity implements View.OnClickListener , RequestListener {

	/**
	 * Static fields are set before the activity starts; their values stay until the next call to
	 * doConfirm.
	 */
	public static String withdrawCode = "";

	public static long withdrawAmount = 0;


	public static WithdrawListActivity prevActivity = null;


	private Button apply;
	private EditText password;

	@Override
	public void initView() {
		super.initView();

		setMiddleText(R.string.title_activity_withdraw_confirm);

		password = (EditText) findViewById(R.id.withdraw_password);

		TextView tv = (TextView) findViewById(R.id.station_code);
		tv.setText(appData.stationCode);	

		TextView tv1 = (TextView) findViewById(R.id.withdraw_amount);
		tv1.setText(App.getPriceFormated(withdrawAmount) + " " + App.getResString(R.string.com_unit));

		apply = (Button)findViewById(R.id.withdraw_apply);
		apply.setOnClickListener(this);





	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity(this, R.layout.activity_confirm_withdraw);

		initData();
		initView();
		initHandle();
	}



	@Override
	public void onClick(View v)
	{
		if ( v.getId() == R.id.withdraw_apply )
		{
			String strPassword = password.getText().toString();

			// Passwords shorter than six characters are rejected before any request is sent.
			if (strPassword.length() < 6)
			{
				App.showMessage(R.string.modify_password_length_to_short,R.string.com_tishi);
			}
			else
			{	
				JSONObject jo = new JSONObject();
				try {
					jo.put("outletCode", appData.stationCode);
					jo.put("password", Crypto.getMd5Hash( strPassword.getBytes() ));

					// The request key is spelled withdrawnCode, the same spelling as the list
					// reply's withdrawnList.
					jo.put("withdrawnCode", withdrawCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The request is sent even if building the JSON threw, with whatever fields were
				// added before the error.
				Http.request(Http.WITHDRAW_CONFIRM, jo, this);
			}
		}
	}


	@Override
	public void onComplete(NetResult res) {


		String errStr = null;
		int errCode = 0;

		if ( res.jsonObject != null && res.errorCode == 0 ) {

			App.showMessage(R.string.withdraw_confirm_success,R.string.com_tishi, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dlg, int arg1) {
					dlg.dismiss();

					App.postRun(new Runnable() {

						@Override
						public void run() {								
							Intent it = new Intent(WithdrawConfirmActivity.this, WithdrawListActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							// CLEAR_TOP plus finish brings back the existing list screen instead
							// of stacking a new one.
							finish();
						}

					}, 50);
				}
			});

			// Return so the error branch below does not also run.
			return;
		}
		else {
			errCode = res.errorCode;
			errStr = res.errorStr;
		}

		if ( errStr != null ) {
			// The error code is passed along with the message text.
			App.showMessage(errCode, errStr, "Tip");
		}
	}
}
