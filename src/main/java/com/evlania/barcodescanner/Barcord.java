/*
 * Drives a serial barcode scanner whose wiring depends on a ModeType chosen in the constructor.
 * Every method branches on that type to pick the serial device file, the baud rate and the sysfs
 * lines written through shell commands. One shared instance is used in the order open(), then
 * scan() or sendCommand() any number of times, then stop() to drop the trigger line, and close()
 * to release the port. open() and close() bracket the port with powerOn() and powerOff(). scan()
 * writes a trigger line and registers the caller's ReceiveDataListener on the shared SerialPort,
 * which is where incoming data is reported.
 */
package com.evlania.barcodescanner;

import android.os.Build;
import android.util.Log;

import lib.serialport.barcord.ReceiveDataListener;
import lib.serialport.barcord.SerialPort;
import com.fenneto.instantx.common.App;

import java.io.File;
import java.io.IOException;

public class Barcord {

    /**
     * Shared library port taken from SerialPort.getInstance() in open(). It stays null until
     * open() runs, and every send and scan method does nothing while it is null.
     */
    private SerialPort mSerialPort;
    /**
     * Single instance, created on the first getInstance() call.
     */
    private static Barcord barcord;

    /**
     * Model in use. It defaults to LC707NEW2 and only the constructor changes it, so it decides
     * every branch below.
     */
    private ModeType type = ModeType.LC707NEW2;
    /**
     * When true, open() follows the port opening with two writes 100 ms apart.
     */
    private boolean isZD = false;
    /**
     * Baud rate read by open(). The LC727 path overwrites it with 115200, so getBaudrate() reports
     * 115200 after opening that model.
     */
    private int baudrate = 9600;

    /**
     * Switches to the ST308 model and sets the app-wide App.SLEEP_TIME to 1100 when Build.DEVICE
     * equals a tested value. Otherwise the LC707NEW2 default stays.
     */
    public Barcord() {
        if(Build.DEVICE.equals("")
                ||Build.DEVICE.equals("")
        ) {
            type = ModeType.ST308;
            App.SLEEP_TIME = 1100;
        }
    }


    /**
     * Returns the shared instance, creating it on first use, which also runs the device check in
     * the constructor.
     */
    public static Barcord getInstance() {
        if (barcord == null) {
            barcord = new Barcord();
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

        // Power goes on first, so the scanner is already switched on when the port opens.
        powerOn();

        // mSerialPort is assigned before the open attempt. The null checks elsewhere therefore
        // show only that open() ran, not that the device opened.
        mSerialPort = SerialPort.getInstance();

        try {
            // The device file and baud rate depend on the model. LC727 forces 115200 on
            // /dev/ttysWK1, LC707NEW1 uses /dev/ttysWK1 at the configured rate, and the remaining
            // branches pass their own device File at the configured rate. Example: with the
            // default LC707NEW2 and no setBaudrate call, the port opens at 9600.
            if (type == ModeType.LC727) {

                baudrate = 115200;
                System.out.println("baudrate is " + baudrate);
                mSerialPort.openSerialPort(new File("/dev/ttysWK1"), baudrate);

            } else if (type == ModeType.LC707NEW) {

                System.out.println("baudrate is " + baudrate);
                mSerialPort.openSerialPort(new File(""), baudrate);

            } else if (type == ModeType.LC707NEW1) {

                System.out.println("baudrate is " + baudrate + ",/dev/ttysWK1");
                mSerialPort.openSerialPort(new File("/dev/ttysWK1"), baudrate);

            } else if (type == ModeType.LC707NEW2 || type == ModeType.LC707NEW21) {

                System.out.println("baudrate is " + baudrate + "");
                mSerialPort.openSerialPort(new File(""), baudrate);

            } else {
                mSerialPort.openSerialPort(new File(""), baudrate);

            }
            // Gives the port 100 ms after opening before anything is written to it. An interrupt
            // here is only printed.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only with isZD set: two writes separated by another 100 ms pause.
            if (isZD == true) {
                mSerialPort.sendData(new byte[]{});
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mSerialPort.sendData(new byte[]{});
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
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
        // Synchronous send: returns whatever SerialPort.sendData gives back for cmd, or null when
        // open() has never been called.
        byte[] re = null;
        if (mSerialPort != null) {
            re = mSerialPort.sendData(cmd);
        }
        return re;
    }

    /**
     * 发送命令
     *
     * @param cmd       字节数组
     * @param receiveDataListener  回调监听
     */
    public void sendCommand(byte[] cmd, ReceiveDataListener receiveDataListener) {
        // Asynchronous send: the reply goes to receiveDataListener instead of being returned. Does
        // nothing before open().
        if (mSerialPort != null) {
            mSerialPort.sendData(cmd, receiveDataListener);
        }
    }

    /**
     * 扫描
     */
    public void scan(ReceiveDataListener receiveDataListener) {
        // Starts a read in three steps: a model-specific pre-write through CommunicateShell, then
        // the listener registration, then the trigger write via Runtime.exec. Example for
        // LC707NEW21: start_scan is written off, 800 ms pass, then it is written on, giving an
        // off-to-on edge. For LC707NEW2 only the later write happens and it writes off, while
        // stop() writes on, so that model's active level is the reverse of the others.
        if (mSerialPort != null) {
            // 启动扫描
            if( type == ModeType.LC727){
                try {
                    CommunicateShell.postShellComm("echo off > /sys/class/gpio_switch/scan_start");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }else if (type == ModeType.LC707NEW1) {
                try {
                    CommunicateShell.postShellComm("echo on >/sys/devices/soc.0/scan_se955.68/start_scan");
                    // Blocks the caller 800 ms between this write and the trigger write below. An
                    // InterruptedException is caught by the same handler, and the trigger still
                    // follows.
                    Thread.sleep(800);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type == ModeType.LC707NEW2) {

            } else if (type == ModeType.LC707NEW21) {
                try {
                    CommunicateShell.postShellComm("echo off >/sys/devices/soc.0/scan_se955.68/start_scan");
                    Thread.sleep(800);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // The listener is registered before the trigger, so data from this scan already has a
            // receiver.
            mSerialPort.setReceiveDataListener(receiveDataListener);
            // Runtime.exec(String[]) runs the first element as the program with the rest as its
            // arguments. Only the last element varies by model, and it holds the sysfs write.
            String[] effects2 = new String[3];
            effects2[0] = "";
            effects2[1] = "";
            if( type == ModeType.LC727){
                effects2[2] = "echo on > /sys/class/gpio_switch/scan_start";
            } else if (type == ModeType.LC707NEW ||type == ModeType.LC707NEW1 || type == ModeType.LC707NEW21) {
                System.out.println("echo on >/sys/devices/soc.0/scan_se955.68/start_scan");
                effects2[2] = "echo on >/sys/devices/soc.0/scan_se955.68/start_scan";
            }
            else if (type == ModeType.LC707NEW2) {
                System.out.println("echo off >/sys/devices/soc.0/scan_se955.68/start_scan");
                effects2[2] = "echo off >/sys/devices/soc.0/scan_se955.68/start_scan";
            }

            else {
                effects2[2] = "echo on > /sys/devices/platform/scan_se955/start_scan";
            }


            try {
                // exec only starts the process and does not wait for it, so the write may still be
                // pending when scan() returns. A launch failure is logged, not thrown.
                Runtime.getRuntime().exec(effects2);

            } catch (IOException e) {
                Log.e("SerialPortService", "onCreate Error->" + e);
            }

        }
    }

    /**
     * 发送扫描命令
     *
     * @param data                要发送的数据
     * @param receiveDataListener 回调监听
     */
    public void scan(byte data[], ReceiveDataListener receiveDataListener) {
        // Same trigger sequence as scan(listener), followed by sending data. The listener is
        // attached twice: once as the port's receiver and once to that send.
        if (mSerialPort != null) {
            // 启动扫描
            if( type == ModeType.LC727){

                try {
                    CommunicateShell.postShellComm("echo off > /sys/class/gpio_switch/scan_start");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } else if (type == ModeType.LC707NEW1) {
                try {
                    CommunicateShell.postShellComm("echo on >/sys/devices/soc.0/scan_se955.68/start_scan");
                    Thread.sleep(800);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type == ModeType.LC707NEW21) {
                try {
                    CommunicateShell.postShellComm("echo off >/sys/devices/soc.0/scan_se955.68/start_scan");
                    Thread.sleep(800);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type == ModeType.LC707NEW2) {

            }
            mSerialPort.setReceiveDataListener(receiveDataListener);
            String[] effects2 = new String[3];
            effects2[0] = "";
            effects2[1] = "";
            if( type == ModeType.LC727){
                effects2[2] = "echo on > /sys/class/gpio_switch/scan_start";
            }else if (type == ModeType.LC707NEW ||type == ModeType.LC707NEW1 ||type == ModeType.LC707NEW21) {
                System.out.println("echo on >/sys/devices/soc.0/scan_se955.68/start_scan");
                effects2[2] = "echo on >/sys/devices/soc.0/scan_se955.68/start_scan";
            }else if (type == ModeType.LC707NEW2) {
                System.out.println("echo off >/sys/devices/soc.0/scan_se955.68/start_scan");
                effects2[2] = "echo off >/sys/devices/soc.0/scan_se955.68/start_scan";
            }
            else {
                effects2[2] = "echo on > /sys/devices/platform/scan_se955/start_scan";
            }

            try {
                Runtime.getRuntime().exec(effects2);
            } catch (IOException e) {
                Log.e("SerialPortService", "onCreate Error->" + e);
            }
            // The command bytes go out only after the trigger process is launched, and the reply
            // is routed to the same listener.
            mSerialPort.sendData(data, receiveDataListener);

        }
    }

    /**
     * 停止扫描
     *
     * @return 命令是否已执行
     */
    public boolean stop() {
        // Drops the trigger line with the model's inactive level: on for LC707NEW2, off for the
        // rest. Returns true once the exec process has launched, which does not confirm the write
        // itself. The port and its listener are left as they are.
        boolean re = false;
        String[] effects3 = new String[3];
        effects3[0] = "";
        effects3[1] = "";
        if (type == ModeType.LC727) {
            effects3[2] = "echo off > /sys/class/gpio_switch/scan_start";
        } else if (type == ModeType.LC707NEW || type == ModeType.LC707NEW1 || type == ModeType.LC707NEW21) {
            System.out.println("scan stop");
            effects3[2] = "echo off >/sys/devices/soc.0/scan_se955.68/start_scan";
        } else if (type == ModeType.LC707NEW2) {
            System.out.println("scan stop");
            effects3[2] = "echo on >/sys/devices/soc.0/scan_se955.68/start_scan";
        } else {
            effects3[2] = "echo off >/sys/devices/platform/scan_se955/start_scan";
        }
        try {
            Runtime.getRuntime().exec(effects3);
            re = true;
        } catch (IOException e) {
            Log.e("SerialPortService", "onDestroy Error->" + e);
        }
        return re;
    }

    /**
     * 关闭串口
     */
    public void close() {

        // Closes the port if open() ran, then cuts power in either case. mSerialPort keeps its
        // reference after closing.
        if (mSerialPort != null) {
            mSerialPort.closeSerialPort();
        }
        powerOff();
    }


    /**
     * 打开电源
     */
    private void powerOn() {
        // For LC707NEW2 and LC707NEW21 the UART is switched to 3.3 V before the scanner power line
        // is set. This step goes through CommunicateShell rather than Runtime.exec.
        if (type == ModeType.LC707NEW2 || type == ModeType.LC707NEW21) {
            // 提高串口的电压到 3.3V
            try {
                CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.67/xt_uart_3v3_en");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Next, the model's scan_en or power_status line is written on. LC707NEW2 uses the same
        // path as the LC707NEW group.
        String[] effects = new String[3];
        effects[0] = "";
        effects[1] = "";
        if (type == ModeType.LC727) {
            effects[2] = "echo on > /sys/class/gpio_switch/scan_en";
        } else if (type == ModeType.LC707NEW || type == ModeType.LC707NEW1 || type == ModeType.LC707NEW21) {
            System.out.println("powerOn");
            System.out.println("echo on >/sys/devices/soc.0/scan_se955.68/power_status");
            effects[2] = "echo on >/sys/devices/soc.0/scan_se955.68/power_status";
        } else if (type == ModeType.LC707NEW2) {
            System.out.println("powerOn");
            System.out.println("echo on >/sys/devices/soc.0/scan_se955.68/power_status");
            effects[2] = "echo on >/sys/devices/soc.0/scan_se955.68/power_status";
        } else {
            effects[2] = "echo on > /sys/devices/platform/scan_se955/power_status";
        }

        try {
            Runtime.getRuntime().exec(effects);
        } catch (IOException e) {
            Log.e("SerialPortService", "onCreate Error->" + e);
        }

    }

    /**
     * 关闭电源
     */
    private void powerOff() {
        // Reverse order of powerOn: the scanner power line goes off first and the UART voltage is
        // restored afterwards. For LC707NEW2 and LC707NEW21 the 3.3 V setting is therefore kept
        // until the scanner is unpowered.
        String[] effectsBack = new String[3];
        effectsBack[0] = "";
        effectsBack[1] = "";
        if (type == ModeType.LC727) {
            effectsBack[2] = "echo off > /sys/class/gpio_switch/scan_en";
        } else if (type == ModeType.LC707NEW || type == ModeType.LC707NEW1 || type == ModeType.LC707NEW2 || type == ModeType.LC707NEW21) {
            System.out.println("powerOff");
            effectsBack[2] = "echo off >/sys/devices/soc.0/scan_se955.68/power_status";
        } else {
            effectsBack[2] = "echo off > /sys/devices/platform/scan_se955/power_status";
        }

        try {
            Runtime.getRuntime().exec(effectsBack);
        } catch (IOException e) {
            Log.e("SerialPortService", "onDestroy Error->" + e);
        }
        if (type == ModeType.LC707NEW2 || type == ModeType.LC707NEW21) {
            // 还原串口的电压到 5V
            try {
                CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.67/xt_uart_3v3_en");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
