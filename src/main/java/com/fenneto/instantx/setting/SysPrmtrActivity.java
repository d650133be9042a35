package com.fenneto.instantx.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;

/**
 * SysPrmtrActivity
 */
public class SysPrmtrActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private Button confirmBtn;
    private EditText ip1_edit;
    private EditText ip2_edit;
    private EditText port1_edit;
    private EditText port2_edit;
    private RadioButton onlineButton;
    private RadioButton offlineButton;
    /**
     * These defaults from appData are copied when the activity is constructed, and loadData falls
     * back to them when nothing has been saved yet.
     */
    private String ip1 = appData.serverIpAddress_1;
    private String ip2 = appData.serverIpAddress_2;
    private String port1 = appData.serverPort_1;
    private String port2 = appData.serverPort_2;

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.title_activity_sys);

        ip1_edit = (EditText) findViewById(R.id.ipAddress_1);
        ip2_edit = (EditText) findViewById(R.id.ipAddress_2);
        port1_edit = (EditText) findViewById(R.id.ipPort_1);
        port2_edit = (EditText) findViewById(R.id.ipPort_2);
        confirmBtn  = (Button) findViewById(R.id.net_setting_btn);
        confirmBtn.setOnClickListener(this);
        onlineButton = (RadioButton)findViewById(R.id.onlineButton);
        offlineButton = (RadioButton)findViewById(R.id.offlineButton);
        // Both buttons share one listener, onCheckedChanged, which unchecks whichever button was
        // not just checked.
        onlineButton.setOnCheckedChangeListener(this);
        offlineButton.setOnCheckedChangeListener(this);
        // Must come after the lookups above, since loadData writes into these fields and buttons.
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView, which looks up views by id in this layout.
        initActivity(this,R.layout.activity_sys_prmtr);

        initData();
        initView();
        initHandle();
        setSettingGone();//隐藏

    }

    public void loadData(){
        // Mode 0 is the fallback when nothing was ever saved; this screen's onClick writes only 1
        // or 2, so a non-zero mode means the user confirmed here before.
        int ipMode = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                MODE_PRIVATE).getInt(Http.ipModeCacheSign, 0);
        if(ipMode == 0){
            ip1_edit.setText(ip1);
            ip2_edit.setText(ip2);
            port1_edit.setText(port1);
            port2_edit.setText(port2);
            onlineButton.setChecked(true);
        }else {
            // Saved values are read with the appData defaults as fallbacks, so a missing key still
            // shows an address; mode 1 checks online, and any other non-zero mode checks offline.
            String ip1_str = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).getString("ip1",ip1);
            String ip2_str = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).getString("ip2",ip2);
            String port1_str = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).getString("port1",port1);
            String port2_str = getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).getString("port2",port2);
            ip1_edit.setText(ip1_str);
            ip2_edit.setText(ip2_str);
            port1_edit.setText(port1_str);
            port2_edit.setText(port2_str);
            if(ipMode == 1){
                onlineButton.setChecked(true);
            }else {
                offlineButton.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.net_setting_btn) {

            String url = new String();
            String ip1_str = ip1_edit.getText().toString();
            String ip2_str = ip2_edit.getText().toString();
            String port1_str = port1_edit.getText().toString();
            String port2_str = port2_edit.getText().toString();

            // These checks only show a tip; an empty address or port of the chosen server then
            // keeps the screen open and saves nothing, while the other server's may stay empty.
            if (ip1_str.isEmpty()) {
                this.showTip("Ip1 is empty");
            }
            else if (ip2_str.isEmpty()) {
                this.showTip("Ip2 is empty");
            }
            else if (port1_str.isEmpty()) {
                this.showTip("Port1 is empty");
            }
            else if (port2_str.isEmpty()) {
                this.showTip("Port2 is empty");
            }
            // With online checked, ip1 filled and port1 empty, the tip "Port1 is empty" shows,
            // this condition is true and the method returns before anything is saved.
            if (onlineButton.isChecked() ? ip1_str.isEmpty() || port1_str.isEmpty()
                    : ip2_str.isEmpty() || port2_str.isEmpty()) {
                return;
            }

            // All four values are saved, not only the chosen pair, so reopening the screen shows
            // both servers as last typed; each write is its own apply on the same file.
            getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).edit().putString("ip1",ip1_str).apply();
            getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).edit().putString("ip2",ip2_str).apply();
            getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).edit().putString("port1",port1_str).apply();
            getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).edit().putString("port2",port2_str).apply();

            if(onlineButton.isChecked()){
                url = "http://" + ip1_str + ":" + port1_str;
                getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                        MODE_PRIVATE).edit().putInt(Http.ipModeCacheSign,1).apply();
            }else if(offlineButton.isChecked()){
                url = "http://" + ip2_str + ":" + port2_str;
                getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                        MODE_PRIVATE).edit().putInt(Http.ipModeCacheSign,2).apply();
            }
            getApplicationContext().getSharedPreferences(Http.mainCacheSign,
                    MODE_PRIVATE).edit().putString(Http.urlCacheSign, url).apply();
            // apply updates the in-memory preferences at once and writes to disk later, so
            // whatever screen reads them after finish sees the new values.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a newly checked button acts; its setChecked(false) on the other button fires this
        // listener again with b false, which does nothing and ends the chain.
        if(b){
            if(compoundButton.getId() == onlineButton.getId()){
                offlineButton.setChecked(false);
            }else if(compoundButton.getId() == offlineButton.getId()){
                onlineButton.setChecked(false);
            }
        }
    }
}
