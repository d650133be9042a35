/*
 * JNI bridge to a native serial-port library, loaded when the class is initialized. open, send and
 * close are native methods. scanCallback passes any bytes it is given to the current listener,
 * printing them in hex while DEBUG is set. The class is a lazily created singleton.
 */
package lib.serialport.barcord;

public class SerialPortForBarcord
{
  private static SerialPortForBarcord mSerialPortForBarcord;
  private ReceiveDataListener mReceiveDataListener;
  /**
   * Enables the hex dumps here and in SerialPort.
   */
  public static boolean DEBUG = true;

  public ReceiveDataListener getmReceiveDataListener()
  {
    return this.mReceiveDataListener;
  }

  public void setmReceiveDataListener(ReceiveDataListener mReceiveDataListener) {
    this.mReceiveDataListener = mReceiveDataListener;
  }

  public void scanCallback(byte[] scanData)
  {
    if ((DEBUG) && (scanData != null) && (scanData.length > 0)) {
      System.out.print("recieve data:");
      for (byte sd : scanData) {
        System.out.printf("%x ", new Object[] { Byte.valueOf(sd) });
      }
      System.out.println();
    }
    if (this.mReceiveDataListener != null)
      try {
        this.mReceiveDataListener.receive(scanData);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  private SerialPortForBarcord()
  {
  }

  public static SerialPortForBarcord getInstance() {
    if (mSerialPortForBarcord == null)
      mSerialPortForBarcord = new SerialPortForBarcord();
    return mSerialPortForBarcord;
  }

  /**
   * SerialPort passes the singleton itself as port.
   */
  public native void open(SerialPortForBarcord port, String deviceName, int baudrate);

  public native void send(byte[] data);

  public native void close();

  static
  {
    // Throws UnsatisfiedLinkError on class initialization if the library cannot be loaded.
    System.loadLibrary("SerialPortModuleForBarcord");
  }
}
