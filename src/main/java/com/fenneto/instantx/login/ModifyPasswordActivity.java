/*
 * Lets the operator change a password. A click checks the three fields, hashes the old and new
 * passwords with MD5 and sends them under the command chosen by isTradePassword. A successful
 * reply shows a toast and closes the screen, and an error reply shows the server's code and text.
 */
package com.fenneto.instantx.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login password, or the trade password when isTradePassword is set.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /** Set by the caller before the screen starts: true for the trade password. */
    public static boolean isTradePassword = false;

    private EditText oldPassword;
    private EditText newPassword;
    private EditText newPasswordAgain;
    private Button ensure;

    @Override
    public void initView() {
        super.initView();
        // Because isTradePassword is static, its value when the screen starts sets this title,
        // while its value at click time picks the command sent.
        if (isTradePassword) {
            setMiddleText(R.string.title_activity_modify_trade_password);
        } else {
            setMiddleText(R.string.title_activity_modify_login_password);
        }
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
        ensure = (Button) findViewById(R.id.modify_password_btn);
        ensure.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_modify_password);
        initData();
        initView();
        initHandle();
    }

    @Override
    public void onClick(View v) {
        // The fields are read as typed and not trimmed, so spaces count toward the eight-character
        // minimum.
        String oldStr = oldPassword.getText().toString();
        String newStr = newPassword.getText().toString();
        String newStr2 = newPasswordAgain.getText().toString();

        // The checks run in order and stop at the first failure: "abc" typed twice fails on length
        // before the match and simplicity checks are reached.
        if (oldStr.isEmpty() || newStr.isEmpty() || newStr2.isEmpty()) {
            App.showMessage(R.string.modify_password_empty, R.string.com_tishi);
        } else if (newStr.length() < 8) {
            // Crypto.isSimplePassword reads eight characters.
            App.showMessage(R.string.modify_password_short, R.string.com_tishi);
        } else if (!newStr.equals(newStr2)) {
            App.showMessage(R.string.modify_password_differ, R.string.com_tishi);
        } else if (Crypto.isSimplePassword(newStr)) {
            App.showMessage(R.string.modify_password_simple, R.string.com_tishi);
        } else {
            JSONObject jo = new JSONObject();
            try {
                // Both passwords are sent as MD5 hashes, the same hashing LoginActivity uses for
                // its password.
                jo.put("oldPassword", Crypto.getMd5Hash(oldStr.getBytes()));
                jo.put("newPassword", Crypto.getMd5Hash(newStr.getBytes()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Http.request(isTradePassword ? Http.MODIFY_TRADE_PASSWORD : Http.MODIFY_LOGIN_PASSWORD, jo, this);
        }
    }

    @Override
    public void onComplete(NetResult res) {
        // Success needs both a body and errorCode 0; the toast and finish run on the UI thread,
        // while errors go to App.showMessage directly from here.
        if (res.jsonObject != null && res.errorCode == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.showToast(R.string.modify_password_success);
                    finish();
                }
            });
        } else {
            App.showMessage(res.errorCode, res.errorStr, App.getResString(R.string.com_tishi));
        }
    }
}
