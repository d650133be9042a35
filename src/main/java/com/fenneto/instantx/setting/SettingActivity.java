/*
 * Builds the settings screen: a menu list whose entries and actions depend on appData.user_type,
 * plus five fixed rows. The fixed rows open the password screen in login or trade mode, the device
 * info screen, the scan test screen, or a logout confirmation. Logout sends a LOGOUT request,
 * clears appData and opens the login screen. onCreate sets the layout before initView binds views
 * and listeners.
 */
package com.fenneto.instantx.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.menuAdapter;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.login.ModifyPasswordActivity;
import com.fenneto.instantx.net.Http;

import org.json.JSONObject;

@SuppressWarnings("static-access")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout setting_layout1;
    private RelativeLayout setting_layout2;
    private RelativeLayout setting_layout3;
    private RelativeLayout setting_layout4;
    private RelativeLayout setting_layout5;
    ListView setting_menu = null;

    /**
     * Three icons for the market menu; only positions 0 and 1 have actions.
     */
    int[] menu_market_logo = {R.drawable.setting_1, R.drawable.setting_2, R.drawable.setting_3};
    /**
     * Icons for the site menu, whose click handler does nothing for any position.
     */
    int[] menu_site_logo = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        this.setMiddleText(R.string.title_activity_setting);
        setting_menu = (ListView) findViewById(R.id.setting_menu);

        // user_type 1 gets the market menu and 2 the site menu; any other value leaves the list
        // without an adapter.
        if (appData.user_type == 1) {
            // Names come from a string array resource, paired by index with the logo array.
            setting_menu.setAdapter(new menuAdapter(SettingActivity.this, this.getResources().getStringArray(R.array.setting_market_name), menu_market_logo));
            setting_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Position 0 opens the device info screen and 1 the scan test screen, as the
                    // third and fourth fixed rows also do.
                    switch (position) {
                        case 0:
                            startActivity(new Intent(SettingActivity.this, DeviceInfoActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(SettingActivity.this, ScanTestActivity.class));
                            break;

                    }
                }
            });
        } else if (appData.user_type == 2) {
            setting_menu.setAdapter(new menuAdapter(SettingActivity.this, this.getResources().getStringArray(R.array.setting_site_name), menu_site_logo));
            setting_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    switch (position) {
                        case 0:
                            break;

                    }
                }
            });
        }

        setting_layout1 = (RelativeLayout) findViewById(R.id.setting_layout1);
        setting_layout2 = (RelativeLayout) findViewById(R.id.setting_layout2);
        setting_layout3 = (RelativeLayout) findViewById(R.id.setting_layout3);
        setting_layout4 = (RelativeLayout) findViewById(R.id.setting_layout4);
        setting_layout5 = (RelativeLayout) findViewById(R.id.setting_layout5);

        setting_layout1.setOnClickListener(this);
        setting_layout2.setOnClickListener(this);
        setting_layout3.setOnClickListener(this);
        setting_layout4.setOnClickListener(this);
        setting_layout5.setOnClickListener(this);

    }

    @Override
    public void initHandle() {
        super.initHandle();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initActivity(this, R.layout.activity_setting);
        initData();
        initView();
        initHandle();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_layout1:

                // The mode is passed through a static flag rather than the Intent, so it must be
                // set before each start.
                ModifyPasswordActivity.isTradePassword = false;
                Intent intent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_layout2:

                ModifyPasswordActivity.isTradePassword = true;
                Intent intent1 = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(intent1);
                break;

            case R.id.setting_layout3:
                startActivity(new Intent(SettingActivity.this, DeviceInfoActivity.class));
                break;

            case R.id.setting_layout4:
                startActivity(new Intent(SettingActivity.this, ScanTestActivity.class));

                break;

            case R.id.setting_layout5:
                // The dialog is built on BaseActivity.currentActivity, not necessarily on this
                // activity.
                final AlertDialog exit_app_dial = new AlertDialog.Builder(BaseActivity.currentActivity).setTitle(R.string.com_tishi).setMessage(R.string.confirm_exit)
                        .setNegativeButton(R.string.com_cancel, null)
                        .setPositiveButton(R.string.string_comfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An empty body is sent and no listener is given, so nothing here
                                // handles the reply; appData is reset as soon as Http.request
                                // returns.
                                JSONObject jo = new JSONObject();
                                Http.request(Http.LOGOUT, jo, null);
                                appData.reset();

                                // LoginActivity is started on top; this activity is not finished
                                // here.
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).show();
                // The buttons can be recoloured only after show(), since getButton returns null
                // before the dialog is created.
                exit_app_dial.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color._APPCOLOR));
                exit_app_dial.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color._6f6f6f));
        }
    }
}
