/*
 * Drives sign-in in three steps. Once the runtime permissions are granted, the native licence
 * check puts the session key and salt into Http. A login click then picks the server, sends AUTH
 * with the device type and id, and on AUTH success sends LOGIN with the name and hashed password.
 * A successful LOGIN reply fills appData with the operator, outlet, balance and plans, saves the
 * user name and opens the main menu; any error reply shows the server's code and text.
 */
package com.fenneto.instantx.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alverel.packinfo.PlanInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.JniUtils;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.main.MainMenuActivity;
import com.fenneto.instantx.model.SecurityInfo;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;
import com.fenneto.instantx.setting.SysPrmtrActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The launcher: the device's licence check, then AUTH and LOGIN against the server that
 * SysPrmtrActivity saved.
 */
@RuntimePermissions
public class LoginActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private EditText userName;
    private EditText password;
    private Button login;

    private String loginName = "";
    private String loginPassword = "";

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.title_activity_login);
        setGoBackGone();
        // initActivity gives the menu button the net_setting picture here but hides it; on this
        // screen it opens the server settings.
        menu.setVisibility(View.VISIBLE);
        menu.setText(R.string.login_net_setting);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SysPrmtrActivity.class));
            }
        });

        userName = (EditText) findViewById(R.id.login_user_name);
        password = (EditText) findViewById(R.id.login_password);
        login = (Button) findViewById(R.id.login_btn);
        login.setOnClickListener(this);

        // Puts back the name saved after the last successful login, so only the password needs
        // typing; it is empty when none was saved.
        userName.setText(getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                MODE_PRIVATE).getString(appData.logoInName, ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_login);
        initData();
        initView();
        initHandle();
        // The generated dispatcher asks for the three permissions and calls CameraNP once they are
        // granted.
        LoginActivityPermissionsDispatcher.CameraNPWithCheck(this);
    }

    /**
     * The licence gate: only an authorised device gets the keys of the protocol.
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void CameraNP() {
        // A nonzero result does not set Http.SKey, and onClick checks that key before it sends
        // anything.
        if (JniUtils.checkReleaseAuth(this) != 0) {
            App.showMessage(R.string.login_not_authorised, R.string.com_tishi);
        } else {
            SecurityInfo securityInfo = new SecurityInfo();
            JniUtils.checkAuth(securityInfo);
            Http.SKey = securityInfo.getdKey();
            Http.Salt = securityInfo.getdSalt();
        }
    }

    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void CameraOS(PermissionRequest request) {
        App.showToast(R.string.login_permission_tip);
        // proceed lets the system permission dialog follow the toast, so showing the rationale
        // does not stop the request.
        request.proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The values are kept in fields because the LOGIN message is built later, from the AUTH
        // reply, with these same values.
        loginName = userName.getText().toString();
        loginPassword = password.getText().toString();
        if (loginName.isEmpty() || loginPassword.isEmpty()) {
            App.showMessage(R.string.login_empty, R.string.com_tishi);
            return;
        }
        // Without the keys of the licence gate nothing can be sent.
        if (Http.SKey == null) {
            App.showMessage(R.string.login_not_authorised, R.string.com_tishi);
            return;
        }

        String url = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                MODE_PRIVATE).getString(Http.urlCacheSign, "");
        if (url.isEmpty()) {
            appData.useIp1();
            url = "http://" + appData.usingServerIpAddress + ":" + appData.usingServerPort;
        }
        // The server is set again before each AUTH, so an address saved in SysPrmtrActivity takes
        // effect on the next click.
        HttpManager.updateServerConfig(url);

        JSONObject jo = new JSONObject();
        try {
            jo.put("devType", appData.dev_type);
            jo.put("devId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.AUTH, jo, this);
    }

    private void sendLoginMsg() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userName", loginName);
            // Only the MD5 hash of the password bytes is sent, never the text as typed.
            jo.put("password", Crypto.getMd5Hash(loginPassword.getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.LOGIN, jo, this);
    }

    @Override
    public void onComplete(NetResult res) {
        // AUTH and LOGIN replies both arrive here and cmd tells them apart; a reply with no body
        // or a nonzero errorCode goes to the error message whatever its command.
        if (res.jsonObject != null && res.errorCode == 0) {
            if (res.cmd == Http.AUTH) {
                sendLoginMsg();
            } else if (res.cmd == Http.LOGIN) {
                try {
                    JSONObject jo = res.jsonObject;
                    appData.username = loginName;
                    // userType is read with getInt, so a reply without it throws and skips
                    // everything after it; the outlet fields and the balance use opt getters and
                    // default to "" and 0.
                    appData.user_type = jo.getInt("userType");
                    appData.stationCode = jo.optString("outletCode");
                    appData.stationName = jo.optString("outletName");
                    appData.balance = jo.optLong("balance");

                    List<PlanInfo> plans = new ArrayList<PlanInfo>();
                    // Each plan needs all eight keys; one missing key throws a JSONException,
                    // which the catch below ends with a stack trace, and the main menu is not
                    // opened.
                    JSONArray ja = jo.getJSONArray("planList");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject p = ja.getJSONObject(i);
                        plans.add(new PlanInfo(p.getString("planCode"), p.getString("planName"),
                                p.getString("batchNo"), p.getLong("faceValue"),
                                (short) p.getInt("printerCode"), p.getInt("ticketsNumPerPackage"),
                                p.getInt("packsNumPerTruck"), p.getInt("ticketsNumPerGroup")));
                    }
                    // Both fields hold the same list; PackHandleFactory searches allPlanAndBatchs
                    // to match scanned codes to plans.
                    appData.allPlans = plans;
                    appData.allPlanAndBatchs = plans;

                    getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                            MODE_PRIVATE).edit().putString(appData.logoInName, loginName).apply();

                    // The screen switch is posted to the UI thread; finish takes the login screen
                    // off the back stack.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            App.showMessage(res.errorCode, res.errorStr, App.getResString(R.string.com_tishi));
        }
    }
}
