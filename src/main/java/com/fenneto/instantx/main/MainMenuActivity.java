/*
 * Shows the menu that follows login, picking its entries, icons and click targets from
 * appData.user_type: type 1 gets six entries, type 2 gets eight, and any other value leaves the
 * list with no adapter and no click handler. onCreate builds the screen through BaseActivity's
 * init steps. It then asks, through the generated PermissionsDispatcher class, for location and
 * storage permissions. Once they are granted, LocationNP installs a listener that passes each
 * position fix to Http and starts location updates. A denial or "never ask again" only shows a
 * toast, and onDestroy stops updates only when that listener was set.
 */
package com.fenneto.instantx.main;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.menuAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.money.QueryFundActivity;
import com.fenneto.instantx.money.WithdrawListActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.setting.SettingActivity;
import com.fenneto.instantx.site.ChooseRechargeWayActivity;
import com.fenneto.instantx.site.OrderListActivity;
import com.fenneto.instantx.site.QueryBusinessActivity;
import com.fenneto.instantx.store.PutInStorage1;
import com.fenneto.instantx.store.QueryStockActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The menu after login: the operator's entries (user type 1) or the outlet's (user type 2).
 */
@RuntimePermissions
public class MainMenuActivity extends BaseActivity {

    ListView main_menu = null;

    /**
     * Passed to menuAdapter together with main_menu_market_name, and the click cases 0 to 5 below
     * assume the same order, so an entry added or moved must change all three.
     */
    int[] menu_market_logo = {R.drawable.setting_1, R.drawable.setting_2, R.drawable.setting_3,
            R.drawable.cash, R.drawable.ic_launcher, R.drawable.ic_launcher};
    /**
     * Eight icons for main_menu_site_name, matched one for one with click cases 0 to 7 of the
     * outlet menu.
     */
    int[] menu_site_logo = {R.drawable.setting_1, R.drawable.setting_2, R.drawable.setting_3,
            R.drawable.setting_3, R.drawable.ic_launcher, R.drawable.cash, R.drawable.wing,
            R.drawable.ic_launcher};

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.title_activity_main_menu);
        setGoBackGone();
        main_menu = (ListView) findViewById(R.id.main_menu_list);

        if (appData.user_type == 1) {
            main_menu.setAdapter(new menuAdapter(MainMenuActivity.this, getResources().getStringArray(R.array.main_menu_market_name), menu_market_logo));
            main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // A position with no case here does nothing.
                    switch (position) {
                        case 0:
                            startActivity(new Intent(MainMenuActivity.this, BusinessRecordActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(MainMenuActivity.this, LogisticsActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(MainMenuActivity.this, CheckInventoryActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(MainMenuActivity.this, QueryFundActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(MainMenuActivity.this, QueryStockActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(MainMenuActivity.this, SettingActivity.class));
                            break;
                    }
                }
            });
        } else if (appData.user_type == 2) {
            main_menu.setAdapter(new menuAdapter(MainMenuActivity.this, getResources().getStringArray(R.array.main_menu_site_name), menu_site_logo));
            main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(MainMenuActivity.this, QueryBusinessActivity.class));
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // stock in 1, payout 2, refund 3
                            Intent intent = new Intent(MainMenuActivity.this, PutInStorage1.class);
                            // The list position itself is sent as the type, so reordering
                            // main_menu_site_name changes the storagetype that PutInStorage1
                            // receives: position 2 always sends 2.
                            intent.putExtra("storagetype", position);
                            startActivity(intent);
                            break;
                        case 4:
                            startActivity(new Intent(MainMenuActivity.this, OrderListActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(MainMenuActivity.this, ChooseRechargeWayActivity.class));
                            break;
                        case 6:
                            startActivity(new Intent(MainMenuActivity.this, WithdrawListActivity.class));
                            break;
                        case 7:
                            startActivity(new Intent(MainMenuActivity.this, SettingActivity.class));
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity gets the layout, and initView looks up views such as main_menu_list in it,
        // so initActivity has to run first.
        initActivity(this, R.layout.activity_main_menu);
        initData();
        initView();
        initHandle();
        // With all four permissions already granted, the dispatcher calls LocationNP at once;
        // otherwise it asks the system, and the answer comes back through
        // onRequestPermissionsResult.
        MainMenuActivityPermissionsDispatcher.LocationNPWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void LocationNP() {
        // mLocationListener is inherited rather than declared here, and onDestroy tests it for
        // null to know whether updates were started.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix's latitude and longitude go to Http.setLocation; the other three
                // callbacks do nothing.
                Http.setLocation(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        startLocation();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void LocationOS(PermissionRequest request) {
        // Proceeding at once skips any rationale screen and shows the system permission dialog
        // again.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void LocationOP() {
        // The menu stays usable without the permissions; this screen just never gives Http a
        // position.
        App.showToast(R.string.main_menu_location_off);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void LocationON() {
        App.showToast(R.string.main_menu_location_off);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, none of LocationNP, LocationOP or LocationON would run after
        // the system dialog closes.
        MainMenuActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // No listener is set while the location permissions are not granted.
        if (mLocationListener != null) {
            stopLocation();
        }
        super.onDestroy();
    }
}
