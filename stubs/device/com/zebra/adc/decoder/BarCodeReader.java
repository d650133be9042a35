// Stand-in for the Zebra barcode reader SDK (a device SDK that no registry serves): only the
// members App uses. Nothing in the app creates a reader, so it never decodes.
package com.zebra.adc.decoder;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    public void startDecode() {
    }

    public void stopDecode() {
    }
}
