/*
 * Covers three features: the settings menu's first item opening DeviceInfoActivity,
 * ScanTestActivity listing each scanned code with a running count, and App.goScan and stopScan
 * driving the NewLandBarcord scanner. The last is checked through the broadcasts the app sends,
 * which sent looks up among all the broadcast intents Robolectric recorded. later advances the
 * main looper so delayed scanner work runs.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.NewLandScan.NewLandBarcord;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.setting.DeviceInfoActivity;
import com.fenneto.instantx.setting.ScanTestActivity;
import com.fenneto.instantx.setting.SettingActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Device info, the scan test, and the NewLand scanner behind App.goScan/stopScan. */
public class SettingsScanTest extends AppTestBase {

    @Test
    public void settingsListOpensDeviceInfo() {
        login("oper01", "oper2468");
        SettingActivity s = start(SettingActivity.class, null);
        ListView lv = s.findViewById(R.id.setting_menu);
        // Item 0 of the menu is the device info entry, and clicking it must start
        // DeviceInfoActivity.
        assertEquals(app.getString(R.string.title_activity_device), lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        Intent i = next(s, DeviceInfoActivity.class);
        assertNotNull(i);
        DeviceInfoActivity d = start(DeviceInfoActivity.class, i);
        // DeviceInfoActivity shows version v1.0 and a non-empty wlan field.
        assertEquals("v1.0", text(d, R.id.ver));
        assertFalse(text(d, R.id.wlan).isEmpty());
    }

    @Test
    public void scanTestShowsEachCodeAndCount() {
        ScanTestActivity a = start(ScanTestActivity.class, null);
        pressScan(a);
        // Waiting App.SLEEP_TIME lets the scan started by pressScan take effect before codes
        // arrive.
        later(App.SLEEP_TIME);
        scan("L0101250010000001000");
        scan("1213012000000115");
        // After two scans, the label reads the saomiaorucount text followed by 2, and row 1 holds
        // the second code.
        assertEquals(app.getString(R.string.saomiaorucount) + "2", text(a, R.id.contentlabel));
        ListView lv = a.findViewById(R.id.contentlist);
        assertEquals("1213012000000115",
                ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.scan_result)).getText().toString());
    }

    @Test
    public void goScanTriggersNewLandAndStopScanStops() {
        List<String> got = new ArrayList<>();
        App.goScan(got::add, App.SLEEP_TIME, false);
        // No trigger broadcast right after goScan: it is sent only once App.SLEEP_TIME passes on
        // the main looper.
        assertFalse(sent(NewLandBarcord.ACTION_TRIG));
        later(App.SLEEP_TIME);
        assertTrue(sent(NewLandBarcord.ACTION_TRIG));
        scan("L0101250010000001000");
        assertEquals(List.of("L0101250010000001000"), got);

        App.stopScan();
        // stopScan sends ACTION_STOP at once, and codes scanned after it no longer reach the
        // callback.
        assertTrue(sent(NewLandBarcord.ACTION_STOP));
        scan("L0101250010000002000");
        assertEquals(1, got.size());
    }

    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean sent(String action) {
        // getBroadcastIntents holds every broadcast sent so far in the test, so a match sent at
        // any earlier point counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }
}
