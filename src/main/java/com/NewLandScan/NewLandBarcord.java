package com.NewLandScan;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenneto.instantx.common.App;

/**
 * The NewLand scanner's broadcast interface: the scanner sends each result as ACTION_RESULT (read
 * by App.mReceiver); a scan is triggered and stopped, and the scan key switched off and on, by
 * broadcasts to it.
 */
public class NewLandBarcord {

    public static final String ACTION_RESULT = "nlscan.action.SCANNER_RESULT";
    public static final String ACTION_TRIG = "nlscan.action.SCANNER_TRIG";
    public static final String ACTION_STOP = "nlscan.action.STOP_SCAN";
    public static final String ACTION_CONFIG = "ACTION_BAR_SCANCFG";
    /** The scan key's switch: 0 off, 1 on; scans triggered by ACTION_TRIG go on either way. */
    public static final String EXTRA_SCAN_KEY = "EXTRA_SCAN_KEY";

    public static boolean startScan = false;

    private BroadcastReceiver registered = null;

    public void registerReceiver(BroadcastReceiver receiver) {
        if (registered == null) {
            App.instance.registerReceiver(receiver, new IntentFilter(ACTION_RESULT));
            registered = receiver;
        }
    }

    public void unRegisterReceiver(BroadcastReceiver receiver) {
        if (registered == receiver) {
            App.instance.unregisterReceiver(receiver);
            registered = null;
        }
    }

    public void scan(BroadcastReceiver receiver) {
        registerReceiver(receiver);
        App.instance.sendBroadcast(new Intent(ACTION_TRIG));
        startScan = true;
    }

    public void stopScan(BroadcastReceiver receiver) {
        App.instance.sendBroadcast(new Intent(ACTION_STOP));
        startScan = false;
    }

    public static void banScan() {
        setScanKey(0);
    }

    public static void recoverScan() {
        setScanKey(1);
    }

    private static void setScanKey(int on) {
        Intent intent = new Intent(ACTION_CONFIG);
        intent.putExtra(EXTRA_SCAN_KEY, on);
        App.instance.sendBroadcast(intent);
    }
}
