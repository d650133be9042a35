/*
 * Lets a station top up its account. The user enters an amount and a transaction password, the
 * amount is checked on the client, and then a recharge request is sent. onClick validates the
 * amount with isInteger and a length limit before calling sendReChargeMsg. onComplete then runs on
 * the UI thread: it either toasts success and closes the screen, or toasts the server's error
 * text.
 */
package com.fenneto.instantx.site;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,RequestListener {

    private TextView code,num;
    private EditText fund,keywords;
    private Button ensure;

    @Override
    public void initView(){
        super.initView();

        setMiddleText(R.string.title_activity_recharge);
        ensure = (Button) findViewById(R.id.ensure);
        num = (TextView) findViewById(R.id.num);
        code = (TextView) findViewById(R.id.code);
        fund = (EditText) findViewById(R.id.money);
        keywords = (EditText) findViewById(R.id.key_word);

        ensure.setOnClickListener(this);

        keywords.setTypeface(Typeface.DEFAULT);

        // The station code is only displayed here; the request reads it again from appData.
        code.setText(appData.stationCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        initActivity(this,R.layout.activity_recharge);
        initData();
        initView();
        initHandle();
    }

    public void sendReChargeMsg(){
        JSONObject jo = new JSONObject();
        try {

            jo.put("outletCode", appData.stationCode );
            // The typed password is not sent as entered: its bytes, in the platform default
            // charset, are passed through Crypto.getMd5Hash first.
            jo.put("transPassword", Crypto.getMd5Hash(keywords.getText().toString().getBytes()));
            // The amount is sent as the raw string that passed the checks in onClick, not as a
            // number.
            jo.put("amount", fund.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.RECHARGE, jo, this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ensure:
                String strFund = fund.getText().toString();
                // For example "100" passes, while "0", "012", "1.5" and an empty field get the
                // recharge error message.
                if(isInteger(strFund)){
                    // More than 10 digits is refused, so "12345678901" shows the wrong-amount
                    // message and nothing is sent.
                    if(strFund.length()>10){
                        App.showMessage(getString(R.string.please_enter_right_money),getString(R.string.wrong_money));
                    }else{
                        sendReChargeMsg();
                    }
                }else{
                    App.showMessage(getString(R.string.please_enter_right_recharge),getString(R.string.wrong_money));
                }
                break;
        }
    }

    @Override
    public void onComplete(NetResult res) {
        Log.e("yyc", "onComplete " + res.errorStr);
        if (res.jsonObject != null && res.errorCode == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RechargeActivity.this, getString(R.string.recharge_success), Toast.LENGTH_SHORT).show();
                    finish();

                }
            });
        }else{
            // Covers both a nonzero error code and a reply with no JSON body; the toast shows
            // whatever errorStr holds.
            final String tip = res.errorStr;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RechargeActivity.this, tip, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    public boolean isInteger(String input){
        // With matches() the pattern must cover the whole input: a leading 1-9 followed by any
        // digits, so only positive integers without leading zeros or signs pass.
        Pattern pattern = Pattern .compile("[1-9]\\d*$");
        Matcher isNum = pattern.matcher(input);
        return isNum.matches();
    }
}
