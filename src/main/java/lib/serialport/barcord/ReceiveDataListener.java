/*
 * Callback that receives each chunk of bytes read from the serial port.
 */
package lib.serialport.barcord;

public abstract interface ReceiveDataListener
{
  public abstract void receive(byte[] data);
}
