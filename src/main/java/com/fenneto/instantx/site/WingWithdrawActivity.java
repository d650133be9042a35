/*
 * Withdraws an amount from the outlet's balance (appData.balance) to a chosen account through two
 * dialogs. The account field opens a list dialog and sends BIND_ACCOUNT. onComplete stores the
 * reply's result array for the list, and the dialog's confirm copies the checked entry into the
 * form. The ensure button checks the amount against the balance, then opens a password dialog
 * whose confirm sends WING_WITHDRAW. onComplete separates replies by res.cmd: bind replies fill
 * the list or show their error, and every other reply is taken as the withdrawal result, which on
 * success moves on to WithdrawListActivity.
 */
package com.fenneto.instantx.site;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.WingAccountAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.money.WithdrawListActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WingWithdrawActivity extends BaseActivity implements View.OnClickListener, RequestListener, AdapterView.OnItemClickListener {
    private Button ensure;
    private TextView code;
    private TextView accountId;
    private TextView userName;
    private EditText amount;
    /**
     * Password field of the confirmation dialog, assigned each time showEnsureDialog runs and read
     * by sendWithdraw, so sendWithdraw can only run after that dialog has been built.
     */
    private EditText editText;
    /**
     * List inside the account dialog, set by showDialog and given an adapter in onComplete once
     * the bind reply arrives.
     */
    private ListView lv;
    /**
     * Accounts from the latest successful BIND_ACCOUNT reply; WingAccountAdapter.checkedAccount is
     * used as an index into this array.
     */
    private JSONArray array;
    private EditText verification;
    private TextView accountAmt;

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.new_wing_withdraw);
        ensure = (Button) findViewById(R.id.ensure);
        code = (TextView) findViewById(R.id.code);
        accountId = (TextView) findViewById(R.id.account_id);
        userName = (TextView) findViewById(R.id.user_name);
        amount = (EditText) findViewById(R.id.amount);
        accountAmt = (TextView) findViewById(R.id.acct_amt);
        verification = (EditText) findViewById(R.id.verification);
        ensure.setOnClickListener(this);
        accountId.setOnClickListener(this);
        code.setText(appData.stationCode);
        // Shows App.getPriceFormated(appData.balance) followed by the com_unit string; onClick
        // checks the amount against the raw appData.balance, not this text.
        accountAmt.setText(App.getPriceFormated(appData.balance) + App.getResString(R.string.com_unit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_wing_withdraw);
        initData();
        // initActivity gets the layout id before initView looks up views by id, so this order is
        // kept.
        initView();
        initHandle();

    }


    public void sendWayList() {
        JSONObject jo = new JSONObject();
        Http.request(196609, jo, this);
    }

    public void sendWithdraw() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("outletCode", appData.stationCode);
            jo.put("accountID", accountId.getText().toString());
            // Cannot overflow for amounts that passed onClick: 1 to 18 digits, positive and no
            // more than appData.balance.
            jo.put("amount", Long.parseLong(amount.getText().toString()));
            // The typed password is not sent as is: its bytes, in the platform default charset, go
            // through Crypto.getMd5Hash, and that result is what is sent.
            jo.put("password", Crypto.getMd5Hash(editText.getText().toString().getBytes()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled in onComplete's branch for commands other than BIND_ACCOUNT.
        Http.request(Http.WING_WITHDRAW, jo, this);
    }

    public void sendBindAccount() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("outletCode", appData.stationCode);
            jo.put("typeCode", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.BIND_ACCOUNT, jo, this);

    }


    public void showEnsureDialog() {
        RelativeLayout editLayout1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.alert_dialog_001, null);
        // The layout is inflated twice: the second copy only goes to setView, and after show() the
        // window content becomes the first copy, whose views are wired up here.
        RelativeLayout editLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.alert_dialog_001, null);
        editText = (EditText) editLayout1.findViewById(R.id.sys_set_password);
        editText.setHint(R.string.string_site_password);
        editText.setTypeface(Typeface.DEFAULT);
        TextView title_tv = (TextView) editLayout1.findViewById(R.id.dialog_title);
        title_tv.setText(R.string.new_password);
        Button confirm = (Button) editLayout1.findViewById(R.id.dialog_ok);
        confirm.setText(R.string.string_comfirm);
        Button cancel = (Button) editLayout1.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.com_cancel);
        ViewGroup vg = (ViewGroup) editLayout1.getParent();
        if (vg != null) {
            vg.removeView(editLayout1);
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setView(editLayout);
        dialog.show();
        dialog.getWindow().setContentView(editLayout1);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty password keeps the dialog open and sends nothing; otherwise
                // sendWithdraw reads editText before the dialog closes.
                if (editText.getText().toString().length() == 0) {
                    App.showMessage(getString(R.string.new_please_outlet_password), getString(R.string.com_tishi));
                } else {
                    //确定按钮
                    sendWithdraw();
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    public void showDialog() {
        RelativeLayout editLayout1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wing_account_dialog, null);
        RelativeLayout editLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wing_account_dialog, null);

        TextView title_tv = (TextView) editLayout1.findViewById(R.id.dialog_title);
        title_tv.setText(R.string.new_select_account);

        Button confirm = (Button) editLayout1.findViewById(R.id.dialog_ok);
        confirm.setText(R.string.string_comfirm);
        Button cancel = (Button) editLayout1.findViewById(R.id.dialog_cancel);

        // Clears the shared selection index, so a confirm with no row checked leaves the form as
        // it was.
        WingAccountAdapter.checkedAccount = -1;
        lv = (ListView) editLayout1.findViewById(R.id.list);
        cancel.setText(R.string.com_cancel);
        lv.setOnItemClickListener(this);

        // The request goes out before the dialog is shown; the list stays empty until onComplete
        // sets an adapter.
        sendBindAccount();
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setCancelable(false);
        dialog.setView(editLayout);
        dialog.show();
        dialog.getWindow().setContentView(editLayout1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row was chosen; otherwise checkedAccount 0 copies the first
                // account's accountOwner and accountID into the form.
                if (WingAccountAdapter.checkedAccount != -1) {
                    try {
                        userName.setText(array.getJSONObject(WingAccountAdapter.checkedAccount).getString("accountOwner"));
                        accountId.setText(array.getJSONObject(WingAccountAdapter.checkedAccount).getString("accountID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    public void sendReChargeMsg() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("outletCode", appData.stationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.RECHARGE, jo, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_id:
                showDialog();
                break;
            case R.id.ensure:
                String value = amount.getText().toString();
                if (accountId.getText().toString().length() == 0) {
                    App.showMessage(getString(R.string.new_please_ID), getString(R.string.com_tishi));
                } else if (!value.matches("\\d{1,18}")) {
                    // 请输入正确金额
                    App.showMessage(R.string.withdraw_num_error, R.string.com_tishi);
                } else {
                    //先将字符串转换成long类型
                    long amt = Long.parseLong(value);
                    // Leading zeros pass the format check and are parsed away, so "0500" counts as
                    // 500, while "0" and "000" give 0 and are refused; with a balance of 500, 600
                    // is refused and 500 is allowed.
                    if (amt <= 0 || appData.balance < amt) {
                        // 请输入正确金额
                        App.showMessage(R.string.withdraw_num_error, R.string.com_tishi);
                    } else {
                        showEnsureDialog();
                    }
                }
                break;
        }

    }

    @Override
    public void onComplete(final NetResult res) {

        Log.e("yyc", "onComplete " + res.errorStr);
        Log.e("res.jsonObject=", "" + res.jsonObject);
        // a withdrawal that got no reply body still shows its failure below
        if (res.jsonObject != null || res.cmd != Http.BIND_ACCOUNT) {
            // All view work and messages run inside runOnUiThread, on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A bind reply with errorCode 0 replaces the list; a bind reply with any other
                    // code only shows the error and leaves the earlier adapter in place.
                    if (res.cmd == Http.BIND_ACCOUNT && res.errorCode == 0) {
                        try {
                            array = res.jsonObject.getJSONArray("result");
                            WingAccountAdapter adapter = new WingAccountAdapter(WingWithdrawActivity.this, array);
                            lv.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (res.cmd == Http.BIND_ACCOUNT) {
                        App.showMessage(res.errorCode, res.errorStr, getString(R.string.com_tishi));
                    } else {
                        // Any reply other than BIND_ACCOUNT is taken as the withdrawal result.
                        if (res.errorCode == 0) {
                            App.showMessage(R.string.withdraw_apply_success, R.string.com_tishi, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int arg1) {
                                    dlg.dismiss();
                                    // After the message is dismissed, the screen change is
                                    // scheduled through App.postRun with a 50L argument instead of
                                    // running inside the click callback.
                                    App.postRun(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent it = new Intent(WingWithdrawActivity.this, WithdrawListActivity.class);
                                            // With FLAG_ACTIVITY_CLEAR_TOP, if
                                            // WithdrawListActivity is already in the task, the
                                            // activities above it are cleared so it ends up on
                                            // top.
                                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(it);
                                            // Closes this form as well, so going back does not
                                            // return to the submitted withdrawal.
                                            finish();
                                        }
                                    }, 50L);
                                }
                            });
                        } else {
                            // On failure the message is built from the server's errorCode with the
                            // withdraw_apply_failed text, and the form stays open.
                            App.showMessage(res.errorCode, R.string.withdraw_apply_failed, R.string.com_tishi);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
