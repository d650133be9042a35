/* Stand-in for the serial-port scanner device SerialPortModuleForBarcord of
 * lib/serialport/barcord/SerialPortForBarcord: there is no device here, so open, send and close
 * do nothing and no code is ever received. */
#include <jni.h>

JNIEXPORT void JNICALL Java_lib_serialport_barcord_SerialPortForBarcord_open(JNIEnv *env, jobject self, jobject port, jstring deviceName, jint baudrate)
{
}

JNIEXPORT void JNICALL Java_lib_serialport_barcord_SerialPortForBarcord_send(JNIEnv *env, jobject self, jbyteArray data)
{
}

JNIEXPORT void JNICALL Java_lib_serialport_barcord_SerialPortForBarcord_close(JNIEnv *env, jobject self)
{
}
