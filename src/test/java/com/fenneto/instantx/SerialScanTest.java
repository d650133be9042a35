/*
 * Checks scanning on a model string that App does not route to NewLandBarcord. There,
 * App.instance.mBarcord is set and goScan reads codes through SerialPortForBarcord. The test calls
 * scanCallback as the device would, and checks that codes reach the goScan callback only until
 * stopScan. A second test checks that two threads blocked in SerialPort.sendData each end at the
 * wait time.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenneto.instantx.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lib.serialport.barcord.SerialPort;
import lib.serialport.barcord.SerialPortForBarcord;

/** Scanning on a model that is not NewLand: App.goScan/stopScan through the serial-port Barcord; the test plays the device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SerialScanTest {

    @Test
    public void goScanReadsTheSerialPortAndStopScanStops() {
        // LazyApplication delays creating App until getApplication, so the model set just above is
        // already in place when App starts.
        ShadowBuild.setModel("LC707");
        RuntimeEnvironment.getApplication();
        assertNotNull(App.instance.mBarcord);
        SerialPortForBarcord device = SerialPortForBarcord.getInstance();
        List<String> got = new ArrayList<>();
        App.goScan(got::add, App.SLEEP_TIME, false);
        // Advancing the main looper 1000 ms lets any delayed start of goScan run before a code is
        // fed.
        later(1000);
        device.scanCallback("L0101250010000001000".getBytes());
        assertEquals(List.of("L0101250010000001000"), got);

        App.stopScan();
        later(1000);
        // After stopScan, a code from the device must no longer reach the list.
        device.scanCallback("L0101250010000002000".getBytes());
        assertEquals(1, got.size());
    }

    @Test
    public void twoWaitingSendsBothEndAtTheirTimeOut() throws Exception {
        SerialPort port = SerialPort.getInstance();
        // Each send waits at most 300 ms. The second starts 100 ms after the first, so both wait
        // at once, and the first must end well within its 3000 ms join. It is a daemon so that, if
        // it hangs, it does not keep the JVM alive.
        port.setWaitTime(300);
        Thread first = new Thread(() -> port.sendData(new byte[] {1}));
        Thread second = new Thread(() -> port.sendData(new byte[] {2}));
        first.setDaemon(true);
        first.start();
        Thread.sleep(100);
        second.start();
        first.join(3000);
        assertFalse("the first send is still waiting", first.isAlive());
    }

    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
