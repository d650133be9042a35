/*
 * Drives a barcode scanner on /dev/ttysWK1 through one shared instance, used in the order open(),
 * scan(), stop(), close(). scan() ends any earlier session, then installs its own receiver on the
 * shared SerialPort. That receiver forwards each chunk to the caller's listener only while
 * isScanning holds. When isTmp is set, chunks are instead buffered in cache, and a one-shot Timer
 * restarted on each chunk hands over the joined bytes 300 ms after the last one. stop() clears the
 * listener, flag and cache, so a pending timer then delivers nothing.
 */
package com.evlania.newbarcodemodule;

import android.util.Log;

import com.evlania.barcodescanner.CommunicateShell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.serialport.barcord.ReceiveDataListener;
import lib.serialport.barcord.SerialPort;

/**
 * 条码扫描器
 */
public class NewBarcord {

    /**
     * Null before open() and again after close(), which turns the send and scan methods into
     * no-ops.
     */
    private SerialPort mSerialPort;
    private static NewBarcord barcord;

    private int baudrate = 9600;
    /**
     * Selects buffered delivery in the receiver built by scan(); false gives direct per-chunk
     * delivery.
     */
    private boolean isTmp = false;

    /**
     * Caller's listener for the current scan; set by scan() and cleared by stop().
     */
    private ReceiveDataListener mReceiveDataListener = null;
    /**
     * True from the end of scan() setup until stop(). Both delivery paths drop data while it is
     * false.
     */
    private boolean isScanning = false;
    /**
     * Bytes collected in buffered mode until WaitTask joins and delivers them.
     */
    private List<Byte> cache = new ArrayList<>();


    public static NewBarcord getInstance() {
        if (barcord == null) {
            barcord = new NewBarcord();
        }
        return barcord;
    }

    /**
     * 获取波特率
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * 设置波特率
     */
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    /**
     * 打开串口
     */
    public void open() {
        powerOn();
        mSerialPort = SerialPort.getInstance();
        try {
            System.out.println("baudrate is " + baudrate);
            mSerialPort.openSerialPort(new File("/dev/ttysWK1"), baudrate);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送命令
     *
     * @param cmd 字节数组
     * @return 串口返回的数据
     */
    public byte[] sendCommand(byte[] cmd) {
        byte[] re = null;
        if (mSerialPort != null) {
            re = mSerialPort.sendData(cmd);
        }
        return re;
    }

    /**
     * 发送命令
     *
     * @param cmd                 字节数组
     * @param receiveDataListener 回调监听
     */
    public void sendCommand(byte[] cmd, ReceiveDataListener receiveDataListener) {
        if (mSerialPort != null) {
            mSerialPort.sendData(cmd, receiveDataListener);
        }
    }

    /**
     * Pending one-shot timer for WaitTask; null when none is scheduled.
     */
    private Timer timer;

    protected void startWaitTask(long waitTime) {
        // Cancelling first makes each new chunk restart the wait rather than add a second
        // delivery. A cancelled Timer cannot schedule again, so a new one is created each time.
        stopWaitTask();
        timer = new Timer();
        timer.schedule(new WaitTask(), waitTime);
    }

    protected void stopWaitTask() {
        // Timer.cancel drops the pending WaitTask and ends the timer thread. Nulling the field
        // makes the next start create a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 扫描
     */
    public void scan(ReceiveDataListener receiveDataListener) {
        System.out.println("----- devlog event11");

        // Does nothing before open(). A running scan is stopped first, and the old listener and
        // cached bytes are cleared so nothing from it reaches the new caller.
        if (mSerialPort != null) {
            // 启动扫描
            if (isScanning) {
                stop();
            }

            if (mSerialPort != null) {
                mReceiveDataListener = null;
                mSerialPort.setReceiveDataListener(null);
            }
            cache.clear();

            mReceiveDataListener = receiveDataListener;

            mSerialPort.setReceiveDataListener(new ReceiveDataListener() {
                @Override
                public void receive(byte[] data) {
                    synchronized (this) {
                        if (data != null && data.length > 0) {
                            if (isTmp) {
                                // 先缓存数据，延迟后一次性回调
                                for (int i = 0; i < data.length; i++) {
                                    cache.add(data[i]);
                                }
                                // Restarted on every chunk. With chunks of 5 and 7 bytes arriving
                                // 100 ms apart, the timer fires 300 ms after the second chunk and
                                // the listener gets one 12-byte array.
                                startWaitTask(300);
                            } else {
                                synchronized (this) {
                                    if (mReceiveDataListener != null && isScanning) {
                                        mReceiveDataListener.receive(data);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Set only after the receiver is installed, so chunks arriving before this line are
            // dropped by the isScanning check.
            isScanning = true;
            // 启动扫描

            try {
                // Writes off to the gpio start_scan line before the exec below. Failures are
                // printed and setup continues.
                CommunicateShell.postShellComm("echo off >/sys/class/gpio_switch/start_scan");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            String[] effects2 = new String[3];
            effects2[0] = "";
            effects2[1] = "";
            effects2[2] = "";

            try {
                Runtime.getRuntime().exec(effects2);

            } catch (IOException e) {
                Log.e("SerialPortService", "onCreate Error->" + e);
            }

        }
    }


    /**
     * 停止扫描
     *
     * @return 命令是否已执行
     */
    public boolean stop() {

        // State is reset before the exec, so late chunks and any WaitTask still pending find no
        // listener and deliver nothing. Returns true once the process has launched.
        isScanning = false;
        mReceiveDataListener = null;
        if (mSerialPort != null) {
            mSerialPort.setReceiveDataListener(null);
        }
        cache.clear();
        boolean re = false;
        String[] effects3 = new String[3];
        effects3[0] = "";
        effects3[1] = "";
        effects3[2] = "";
        try {
            Runtime.getRuntime().exec(effects3);
            re = true;
        } catch (IOException e) {
            Log.e("SerialPortService", "onDestroy Error->" + e);
        }
        System.out.println("----- devlog event12");


        return re;
    }

    /**
     * 关闭串口
     */
    public void close() {
        if (mSerialPort != null) {
            mSerialPort.closeSerialPort();
            // Nulling the port stops later send and scan calls until open() runs again. Power is
            // cut whether or not a port was open.
            mSerialPort = null;
        }
        System.out.println("----- devlog event13");
        powerOff();
    }


    /**
     * 打开电源
     */
    private void powerOn() {
        String[] effects = new String[3];
        effects[0] = "";
        effects[1] = "";
        effects[2] = "";

        try {
            Runtime.getRuntime().exec(effects);
        } catch (IOException e) {
            Log.e("SerialPortService", "onCreate Error->" + e);
        }
        System.out.println("----- devlog event14");


    }

    /**
     * 关闭电源
     */
    private void powerOff() {
        String[] effectsBack = new String[3];
        effectsBack[0] = "";
        effectsBack[1] = "";
        effectsBack[2] = "";

        try {
            Runtime.getRuntime().exec(effectsBack);
        } catch (IOException e) {
            Log.e("SerialPortService", "onDestroy Error->" + e);
        }
        System.out.println("----- devlog event15");


    }


    protected class WaitTask extends TimerTask {
        @Override
        public void run() {
            // Delivers the cached bytes as one array and empties the cache, but only while a scan
            // is active with a listener. An empty cache delivers nothing.
            synchronized (this) {
                if (mReceiveDataListener != null && isScanning) {
                    System.out.println("22222222222222222222");

                    //延长n毫秒后，处理我们缓存的数据
                    if (cache.size() != 0) {
                        byte[] tmp = new byte[cache.size()];
                        for (int i = 0; i < tmp.length; i++) {
                            tmp[i] = cache.get(i);
                        }
                        cache.clear();

                        mReceiveDataListener.receive(tmp);
                    }

                }
            }
        }
    }

}
