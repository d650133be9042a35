/*
 * Wraps the native SerialPortForBarcord singleton: it opens a device at a baud rate, sends bytes,
 * and routes incoming bytes to a single ReceiveDataListener held both here and on the native
 * object. Sending works in two modes. The listener variant returns at once, and replies reach the
 * callback. The synchronous sendData(byte[]) blocks on a latch until the first non-empty chunk
 * arrives or a Timer releases it after waitTime ms. getInstance keeps one shared instance, and the
 * device path given on the first call is the one kept.
 */
package lib.serialport.barcord;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class SerialPort
{
  private static SerialPort mSerialPort;
  /**
   * Every constructor reassigns this, but getInstance on SerialPortForBarcord returns the same
   * object each time.
   */
  private static SerialPortForBarcord mSerialPortForBarcord;
  private ReceiveDataListener receiveDataListener;
  /**
   * Stays -1 until an open call succeeds in setting it.
   */
  private int baudrate = -1;
  private Timer timer;
  /**
   * Milliseconds the synchronous sendData waits before giving up.
   */
  private int waitTime = 2000;
  private String deviceName = "";

  public int getBaudrate()
  {
    return this.baudrate;
  }

  public void setBaudrate(int baudrate) {
    this.baudrate = baudrate;
  }

  /**
   * Clears the old listener on both objects first, so passing null detaches completely.
   */
  public void setReceiveDataListener(ReceiveDataListener receiveDataListener) {
    this.receiveDataListener = null;
    if (mSerialPortForBarcord != null) {
      mSerialPortForBarcord.setmReceiveDataListener(null);
    }
    if (receiveDataListener != null) {
      this.receiveDataListener = receiveDataListener;
      if (mSerialPortForBarcord != null)
        mSerialPortForBarcord.setmReceiveDataListener(receiveDataListener);
    }
  }

  public ReceiveDataListener getReceiveDataListener()
  {
    return this.receiveDataListener;
  }

  public int getWaitTime()
  {
    return this.waitTime;
  }

  public void setWaitTime(int waitTime) {
    this.waitTime = waitTime;
  }

  public SerialPort(String deviceName)
  {
    this.deviceName = deviceName;
    mSerialPortForBarcord = SerialPortForBarcord.getInstance();
  }

  public SerialPort() {
    mSerialPortForBarcord = SerialPortForBarcord.getInstance();
  }

  /**
   * devicePath is used only when the instance is first created; later calls ignore it and return
   * the existing one.
   */
  public static SerialPort getInstance(String devicePath) {
    if (mSerialPort == null) {
      mSerialPort = new SerialPort(devicePath);
    }
    return mSerialPort;
  }

  public static SerialPort getInstance() {
    if (mSerialPort == null)
      mSerialPort = new SerialPort();
    return mSerialPort;
  }

  /**
   * Needs a non-empty deviceName from the constructor or an earlier open; otherwise it does
   * nothing and baudrate keeps its value.
   */
  public void open(int Baudrate)
  {
    if ((mSerialPortForBarcord != null) && (!TextUtils.isEmpty(this.deviceName)))
    {
      this.baudrate = Baudrate;

      mSerialPortForBarcord.open(mSerialPortForBarcord, this.deviceName, Baudrate);
    }
  }

  public void open(String devicePath, int Baudrate)
  {
    if ((mSerialPortForBarcord != null) && (!TextUtils.isEmpty(devicePath))) {
      this.baudrate = Baudrate;
      this.deviceName = devicePath;
      System.out.println("baudrate=" + Baudrate);
      mSerialPortForBarcord.open(mSerialPortForBarcord, devicePath, Baudrate);
    }
  }

  public void openSerialPort(File device, int Baudrate) throws IOException
  {
    try {
      // Any exception from open is printed and swallowed here.
      open(device.getAbsolutePath(), Baudrate);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void close()
  {
    if (mSerialPortForBarcord != null) {
      this.receiveDataListener = null;
      mSerialPortForBarcord.close();
    }
  }

  public void closeSerialPort()
  {
    close();
  }

  /**
   * The listener stays installed after the send until it is replaced or cleared, so later chunks
   * keep reaching it.
   */
  public void sendData(byte[] data, ReceiveDataListener receiveDataListener)
  {
    setReceiveDataListener(receiveDataListener);

    if (mSerialPortForBarcord != null) {
      // Prints each byte in hex; for a Byte, %x adds 256 to negative values, so byte -1 prints
      // "ff".
      if ((SerialPortForBarcord.DEBUG) && (data != null) && (data.length > 0)) {
        System.out.print("send:");
        for (byte sd : data)
          System.out.printf("%x ", new Object[] { Byte.valueOf(sd) });
        System.out.println();
      }

      mSerialPortForBarcord.send(data);
    }
  }

  /**
   * Returns a copy of the first non-empty chunk received, or null on timeout, on interrupt, or
   * without a native object.
   */
  public synchronized byte[] sendData(byte[] data)
  {
    byte[] re = null;

    if (mSerialPortForBarcord != null) {
      final CountDownLatch latch = new CountDownLatch(1);

      // Chunks are stored as boxed copies, and the synchronized list is shared between the
      // callback and this waiting thread.
      final List list = Collections.synchronizedList(new ArrayList());
      setReceiveDataListener(new ReceiveDataListener()
      {
        public void receive(byte[] receive)
        {
          if ((receive != null) && (receive.length > 0)) {
            Byte[] date = new Byte[receive.length];
            for (int i = 0; i < date.length; i++) {
              date[i] = Byte.valueOf(receive[i]);
            }
            list.add(date);
            // Only the first chunk is returned; chunks added after it are ignored.
            latch.countDown();
          }
        }
      });
      if ((SerialPortForBarcord.DEBUG) && (data != null) && (data.length > 0)) {
        System.out.print("send:");
        for (byte sd : data) {
          System.out.printf("%x ", new Object[] { Byte.valueOf(sd) });
        }
        System.out.println();
      }
      mSerialPortForBarcord.send(data);
      // 超时后由定时任务释放等待
      startWaitTask(latch);
      try {
        // Released either by receive or by WaitTask. The timer is not stopped on a reply, but
        // counting down a latch already at zero has no effect.
        latch.await();
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag and falls through, returning whatever has already arrived.
        Thread.currentThread().interrupt();
      }
      // Detaches before reading, so chunks arriving late do not go into this call's list.
      setReceiveDataListener(null);
      if (list.size() > 0) {
        Byte[] tmp = (Byte[])list.get(0);
        if ((tmp != null) && (tmp.length > 0)) {
          re = new byte[tmp.length];
          for (int i = 0; i < tmp.length; i++) {
            re[i] = tmp[i].byteValue();
          }
          return re;
        }
      }
    }
    return re;
  }

  private void startWaitTask(CountDownLatch _latch) {
    // Only one timer is kept; a new wait cancels the previous one, so sendData is synchronized and
    // calls do not overlap.
    stopWaitTask();
    this.timer = new Timer();
    this.timer.schedule(new WaitTask(_latch), this.waitTime);
  }

  private void stopWaitTask() {
    if (this.timer != null) {
      // Cancelling discards the pending WaitTask and lets the timer's thread end.
      this.timer.cancel();
      this.timer = null;
    }
  }

  /**
   * Releases the waiting sendData when the timeout fires.
   */
  protected class WaitTask extends TimerTask
  {
    private CountDownLatch latch;

    public WaitTask(CountDownLatch _latch)
    {
      this.latch = _latch;
    }

    public void run()
    {
      if (this.latch != null)
        this.latch.countDown();
    }
  }
}
