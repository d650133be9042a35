/*
 * Shows device details on one screen: the app version, the first non-loopback IPv4 address, the
 * telephony device id and the Wi-Fi MAC address. onCreate sets the layout before initView looks up
 * the views. initView must fetch the TelephonyManager before loadData reads from it.
 */
package com.fenneto.instantx.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.BaseActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfoActivity extends BaseActivity {
    private TextView ip;
    private TextView ver;
    private TextView imei;
    private TextView wlan;
    private TelephonyManager tm;

    @Override
    public void initView() {
        super.initView();
        this.setMiddleText(R.string.title_activity_device);
        ip=(TextView)findViewById(R.id.ip);
        ver=(TextView)findViewById(R.id.ver);
        imei=(TextView)findViewById(R.id.imei);
        wlan=(TextView)findViewById(R.id.wlan);
        ver.setText("v" + getVersionName());

        this.tm = (TelephonyManager) this.getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        loadData();

    }

    /**
     * Returns null when the package is not found, which initView then shows as "vnull".
     */
    private String getVersionName()   {
        PackageManager packageManager =  getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout, so the findViewById calls in initView find their views.
        initActivity(this, R.layout.activity_device_info);
        initData();
        initView();
        initHandle();
    }

    public void loadData() {
        ip.setText(getLocalHostIp());
        imei.setText(this.tm.getDeviceId());
        wlan.setText(getLocalMac());
    }

    /**
     * Walks every interface in order and returns the first address that is IPv4 and not loopback.
     * Returns "" when none matches or listing the interfaces fails.
     */
    public String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // Checking the host-address string drops IPv6 addresses, so on an interface
                    // with both kinds the IPv4 one is shown.
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;
    }

    public String getLocalMac() {

        // Reads the MAC from the current Wi-Fi connection info.
        WifiManager wifiMng = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiMng.getConnectionInfo();
        return wifiInfor.getMacAddress();
    }
}
