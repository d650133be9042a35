/*
 * Application-wide helpers kept in statics: once onCreate has set instance, mainHandler, the
 * shared Toast and the scanner objects, other code calls static methods to show toasts, alert
 * dialogs and a counted progress dialog on the main thread, and to drive barcode scanning. goScan
 * stores the caller's IScanResult and tone flag in statics, then posts a task that triggers
 * whichever reader is present and, for most readers, reposts itself every ms milliseconds while a
 * callback is set. stopScan stops that reader and clears the callback, which ends the loop. Each
 * reader's result path (the two ReceiveDataListeners, mReceiver and onDecodeComplete) turns the
 * data into a String and hands it to the stored callback.
 */
package com.fenneto.instantx.common;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.NewLandScan.NewLandBarcord;
import com.evlania.barcodescanner.Barcord;
import com.evlania.newbarcodemodule.NewBarcord;
import com.fenneto.instantx.R;
import com.zebra.adc.decoder.BarCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import lib.serialport.barcord.ReceiveDataListener;

/**
 * Implements the BarCodeReader callbacks so decoded data from mBarCodeReader arrives in
 * onDecodeComplete; every static helper goes through instance or mainHandler, so none can be used
 * before onCreate has run.
 */
public class App extends Application implements BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {

    private static View cen_view;
    public static App instance = null;
    /**
     * Number of progress-dialog requests not yet matched by hideProgressDialog; it is only changed
     * inside tasks posted to mainHandler, so all updates run on the main thread.
     */
    private static int showCount = 0;
    /**
     * Bound to the main looper in onCreate; postRun and the dialog helpers throw
     * NullPointerException if called before that.
     */
    static Handler mainHandler = null;
    static DecimalFormat numberFormat = null;
    public static Toast toast = null;
    private static ProgressDialog mProgressDialog = null;

    /**
     * Chooses between mBarcord with receiveDataListener (false) and mNewBarcord with
     * newReceiveDataListener (true) in goScan and stopScan.
     */
    private static boolean useNew = false;
    /**
     * Callback for the current scan session; while it is non-null the goScan task keeps
     * rescheduling itself, and stopScan sets it to null to end the session.
     */
    private static IScanResult onScanResult = null;
    private static boolean playTone=false;
    public interface IScanResult{
        void onScanResult(String code);
    }
    public static int SLEEP_TIME=600;

    /**
     * elapsedRealtime in ms of the last accepted serial-port result, shared by both listeners, so
     * two results less than 800 ms apart are dropped whichever listener received them.
     */
    private static long lastTick=0;

    /**
     * Reads the whole raw resource as UTF-8 in a single read sized by available(). On IOException
     * it returns an empty string.
     */
    public static String getResRawString(int id){
        String s = "";
        try {
            InputStream  inputStream = App.instance.getResources().openRawResource(id);
            int len;
            len = inputStream.available();
            byte[] data = new byte[len];
            inputStream.read(data);
            inputStream.close();
            s = new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Groups digits in threes and shows no decimals, e.g. 1234567 gives 1,234,567 in an English
     * locale; the format is built once on the first call and then reused.
     */
    public static String getPriceFormated(long price) {
        if (numberFormat == null) {
            numberFormat = new DecimalFormat();
            numberFormat.applyPattern(",###");
        }
        return numberFormat.format(price);
    }

    public static void showToast(int resId) {
        showToast(App.getResString(resId));
    }

    public static void showToastShort(int resId) {
        showToastShort(App.getResString(resId));
    }

    public static void cancelToast() {
        if (toast != null)
            toast.cancel();
    }

    /**
     * Reuses the single shared Toast so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    public static void showToast(String s) {
        if (toast == null)
            toast = Toast.makeText(App.instance, s, Toast.LENGTH_LONG);
        toast.setText(s);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToastShort(String s) {
        if (toast == null)
            toast = Toast.makeText(App.instance, s, Toast.LENGTH_SHORT);
        toast.setText(s);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Runs r on the main thread after ms milliseconds; goScan uses this to schedule each scan.
     */
    public static void postRun(Runnable r, long ms) {
        mainHandler.postDelayed(r, ms);
    }

    /**
     * Decrements the counter and dismisses only when it reaches zero, so nested show/hide pairs
     * keep one dialog up until the last hide. Example: show, show, hide leaves the count at 1 and
     * the dialog visible; an extra hide clamps the count at 0 instead of letting it go negative.
     */
    public static void hideProgressDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showCount--;
                if (showCount <= 0) {
                    showCount = 0;
                    ProgressDialog dlg = mProgressDialog;
                    // Cleared before dismissing, so the next show builds a fresh dialog even if
                    // dismiss throws.
                    mProgressDialog = null;
                    if (dlg != null && dlg.isShowing()) {
                        try {
                            dlg.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts every call but creates a dialog only when none is up, attaching it to
     * BaseActivity.currentActivity; it cannot be cancelled by the user, so only matching hide
     * calls remove it.
     */
    public static void showProgressDialogIfNeccesary() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showCount++;
                if (mProgressDialog == null) {
                    ProgressDialog pDlg = new CustomProgressDialog(BaseActivity.currentActivity);
                    pDlg.setCancelable(false);
                    pDlg.setCanceledOnTouchOutside(false);
                    pDlg.setIndeterminate(true);
                    try {
                        pDlg.show();
                        // Assigned only after show succeeds, so if show throws, the next call
                        // tries again; the count has still been incremented.
                        mProgressDialog = pDlg;
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public static String getResString(int resid) {
        return App.instance.getResources().getString(resid);
    }


    public static void showMessage(int msg, int title, DialogInterface.OnClickListener event) {
        showMessage(App.getResString(msg), App.getResString(title), event);
    }

    /** Shows one dialog, with the error id after the text when errId is nonzero. */
    public static void showMessage(int errId, int msg, int title) {
        if (errId != 0)
            showMessage(App.getResString(msg) + " (" + errId + ")", App.getResString(title), null);
        else
            showMessage(App.getResString(msg), App.getResString(title), null);
    }

    public static void showMessage(int msg, int title) {
        showMessage(App.getResString(msg), App.getResString(title));
    }

    public static void showMessage(String msg, String title) {
        showMessage(msg, title, null);
    }

    public static void showMessage(int errId, String msg, String title) {
        if (errId != 0)
            showMessage(msg + " (" + errId + ")", title, null);
        else
            showMessage(msg, title, null);
    }

    /**
     * The dialog is built in a task posted to the main thread, so this can be called from any
     * thread. With no listener, the confirm button only dismisses; the cancel button always just
     * closes the dialog.
     */
    public static void showMessage(final String msg, final String title, DialogInterface.OnClickListener event) {

        final DialogInterface.OnClickListener onClick;
        if (event == null) {
            onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else {
            onClick = event;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(BaseActivity.currentActivity).setTitle(title).setMessage(msg).setNegativeButton(R.string.com_cancel, null).setPositiveButton(R.string.string_comfirm, onClick).show();
                // The colours are set after show() because AlertDialog.getButton returns the
                // buttons only once the dialog has been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(BaseActivity.currentActivity,R.color._APPCOLOR));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(BaseActivity.currentActivity,R.color._6f6f6f));
            }
        });
    }

    /**
     * Result path for the newLandBarcord reader, which is given this receiver in registerReceiver
     * and scan; only SCAN_BARCODE1 from a broadcast whose SCAN_STATE is "ok" reaches the callback,
     * and no tone is played here.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String scanResult_1 = intent.getStringExtra("SCAN_BARCODE1");
            String scanResult_2 = intent.getStringExtra("SCAN_BARCODE2");
            int scanResult_type = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            String scanStatus = intent.getStringExtra("SCAN_STATE");
            if ("ok".equals(scanStatus)) {
                if (onScanResult != null) onScanResult.onScanResult(scanResult_1);
            }
        }
    };

    /**
     * Result path for mNewBarcord when useNew is true; the logic matches receiveDataListener,
     * including the shared lastTick.
     */
    public ReceiveDataListener newReceiveDataListener = new ReceiveDataListener() {
        public void receive(byte[] data) {

            // Debounce: with lastTick at 10000, a result at 10500 is ignored, while one at 10800
            // is accepted and becomes the new lastTick. This drops repeats while goScan keeps
            // re-triggering the reader.
            long curTick = SystemClock.elapsedRealtime();
            if (curTick - lastTick < 800L) {
                Log.e("yyc", "yyc too short tick");
                return;
            } else {
                lastTick = curTick;
            }

            System.out.println("码值接收到了，其字符集长度为：" + (data != null ? data.length : "空"));
            Log.e("yyc", "码值接收到了，其字符集长度为：" + (data != null ? data.length : "空"));
            try {
                // The bytes are decoded as UTF-8; the tone plays only when a callback is set and
                // goScan was called with tone true.
                String re = new String(data, "utf-8");
                Log.e("yyc", "码值接收到了，是(字符集为UTF-8)：" + re);
                if (onScanResult != null && playTone) App.instance.mTone.Start();
                if (onScanResult != null) onScanResult.onScanResult(re);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Default serial-port result path, handed to mBarcord.scan when useNew is false.
     */
    public ReceiveDataListener receiveDataListener = new ReceiveDataListener() {
        @Override
        public void receive(byte[] data) {

            long curTick = SystemClock.elapsedRealtime();
            if (curTick - lastTick < 800L) {
                Log.e("yyc", "yyc too short tick");
                return;
            } else {
                lastTick = curTick;
            }

            System.out.println("码值接收到了，其字符集长度为：" + (data != null ? data.length : "空"));
            Log.e("yyc", "码值接收到了，其字符集长度为：" + (data != null ? data.length : "空"));
            try {
                String re = new String(data, "utf-8");
                Log.e("yyc", "码值接收到了，是(字符集为UTF-8)：" + re);
                if (onScanResult != null && playTone) App.instance.mTone.Start();
                if (onScanResult != null) onScanResult.onScanResult(re);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created and opened in onCreate on every model not matched as a NewLand device.
     */
    public Barcord mBarcord = null;
    public NewBarcord mNewBarcord = null;
    private Receiver receiver = null;

    /**
     * When non-null, this reader takes precedence over every other reader in goScan and stopScan.
     */
    private BarCodeReader mBarCodeReader = null;

    /**
     * Accepts only results longer than 3 bytes and copies just the first length bytes, so anything
     * past length in data is left out. Unlike the serial-port listeners, it decodes with the
     * platform default charset and has no 800 ms debounce.
     */
    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader barCodeReader) {

        Log.e("sloanx", "sloanx onDecodeComplete start " + symbology + ", len: " + length + ", data: " + data);
        if (data != null && length > 3) {

            byte[] ndata=new byte[length];
            System.arraycopy(data,0,ndata,0,length);

            Log.e("sloanx","sloanx onDecodeComplete data hex: "+ Crypto.bin2hex(data));

            String re = new String(ndata);
            Log.e("sloanx", "sloanx onDecodeComplete data: " + re);

            if (onScanResult != null && playTone) App.instance.mTone.Start();
            if (onScanResult != null) onScanResult.onScanResult(re);

        }
    }

    /**
     * Only logs; a null data array is logged as length 0 by substituting an empty byte array.
     */
    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader barCodeReader) {

        Log.e("sloanx", "sloanx onEvent " + event + ", info " + info + ", data len " + (data == null ? "".getBytes() : data).length);
    }

    @Override
    public void onError(int error, BarCodeReader barCodeReader) {

        Log.e("sloanx", "sloanx onError " + error);

    }

    /**
     * Starts one decode on mBarCodeReader each time it receives an Intent with action "dynamic".
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("dynamic".equals(action)) {

                // Locks on the reader itself; this throws NullPointerException if the broadcast
                // arrives while mBarCodeReader is null.
                synchronized (mBarCodeReader) {
                    mBarCodeReader.startDecode();
                }
            }
        }
    }

    /**
     * instance and mainHandler are set first because every static helper depends on them; mTone is
     * created before any scan can reach a result path that plays it.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // getApplicationContext returns this Application object, so the cast holds.
        instance = (App) getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        mTone=new Tone(this);
        // The shared Toast is made here, on the main thread: screens show messages from their
        // network callbacks too, and a Toast can only be made on a thread with a Looper.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        // Only these model strings get the NewLand scanner; other devices get the serial-port
        // scanner, the reader that goScan and stopScan use by default.
        if (Build.MODEL.equals("MT65") || Build.MODEL.equals("NLS-MT66")
                || Build.MODEL.equals("NLS-MT90")) {
            newLandBarcord = new NewLandBarcord();
        } else {
            mBarcord = Barcord.getInstance();
            mBarcord.open();
        }

    }

    /**
     * Does nothing unless onCreate created the NewLand reader; the same holds for
     * registerReceiver.
     */
    public void unRegisterReceiver() {
        if (newLandBarcord != null) newLandBarcord.unRegisterReceiver(App.instance.mReceiver);
    }

    public void registerReceiver() {
        if (newLandBarcord != null) newLandBarcord.registerReceiver(App.instance.mReceiver);
    }

    private NewLandBarcord newLandBarcord = null;

    /**
     * Stops the reader goScan would use, in the same precedence: mBarCodeReader, then mBarcord or
     * mNewBarcord according to useNew, then newLandBarcord. Clearing onScanResult means a task
     * goScan has already posted does not reschedule itself, and for mBarCodeReader that task stops
     * decoding instead.
     */
    public static void stopScan() {


        if(App.instance.mBarCodeReader!=null){

            try {
                Log.e("sloanx", "sloanx stopScan startDecode");

                App.instance.mBarCodeReader.stopDecode();

            }catch(Exception e){}

        }else
        if (!useNew && App.instance.mBarcord != null) {
            Log.e("mstop", "------------");
            App.instance.mBarcord.stop();
        } else if (useNew && App.instance.mNewBarcord != null) {
            Log.e("mNewstop", "------------");
            App.instance.mNewBarcord.stop();
        } else {
            // Reached when none of the readers above applies, as on the NewLand models where
            // mBarcord is never created.
            App.instance.newLandBarcord.stopScan(App.instance.mReceiver);
        }
        onScanResult = null;
    }

    /**
     * Each run triggers one scan, and for the first three readers calls goScan again, so scanning
     * repeats every ms milliseconds until stopScan clears onScanResult; the NewLand path triggers
     * once and does not repeat. Example: goScan(cb, 500, true) scans after 500 ms and then every
     * 500 ms, playing the tone on results from the paths that play it.
     */
    public static void goScan(final IScanResult isr,final  long ms,boolean tone) {

        playTone=tone;
        onScanResult = isr;
        postRun(new Runnable() {
            @Override
            public void run() {

                if(App.instance.mBarCodeReader!=null){

                    try {
                        Log.e("sloanx", "sloanx goScan startDecode");

                        // Checked when the task runs rather than when it was posted, so a stopScan
                        // in between turns this run into stopDecode.
                        if (onScanResult!=null){

                            App.instance.mBarCodeReader.startDecode();
                            // Passes the callback and tone flag from the statics, which a later
                            // goScan may have replaced, while the delay stays this call's ms.
                            goScan(onScanResult,ms,playTone);

                        }else{
                            App.instance.mBarCodeReader.stopDecode();
                        }


                    }catch (Exception e){
                    }

                }else
                if (!useNew && App.instance.mBarcord != null) {

                    if(App.onScanResult!=null) {
                        App.instance.mBarcord.scan(instance.receiveDataListener);
                        goScan(onScanResult,ms,playTone);
                    }
                } else if (useNew && App.instance.mNewBarcord != null) {
                    if(App.onScanResult!=null) {
                        App.instance.mNewBarcord.scan(instance.newReceiveDataListener);
                        goScan(onScanResult,ms,playTone);
                    }
                } else {
                    App.instance.newLandBarcord.scan(App.instance.mReceiver);
                }
            }
        }, ms);
    }

    /**
     * Same as goScan with the tone turned off.
     */
    public static void goScan(final IScanResult isr,final  long ms) {
        goScan(isr,ms,false);
    }

    /**
     * Plays the bundled success sound unless the ringer is in silent mode.
     */
    static class Tone {

        Context ownersContext;
        public MediaPlayer mBarcodeMediaPlayer;

        public Tone(Context context) {
            ownersContext = context;
            mBarcodeMediaPlayer = MediaPlayer.create(ownersContext, R.raw.barcodeaudiosucced);
        }

        /**
         * Drops the player reference, so afterwards Start returns false, except in silent mode,
         * where it still returns true without playing.
         */
        public boolean Des() {
            mBarcodeMediaPlayer = null;
            return true;
        }

        private boolean IsSilence() {
            boolean result = false;
            AudioManager mAudioManager = (AudioManager) ownersContext.getSystemService(Context.AUDIO_SERVICE);
            result = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            return result;
        }

        /**
         * Returns true when the sound was started or skipped for silent mode, and false only when
         * there is no player, e.g. when MediaPlayer.create returned null.
         */
        boolean Start() {
            boolean result = false;
            if (!IsSilence()) {
                if (mBarcodeMediaPlayer != null) {
                    mBarcodeMediaPlayer.start();
                    result = true;
                }
            } else {
                result = true;
            }
            return result;
        }
    }

    public Tone mTone;

    /**
     * Replaces ProgressDialog's own content with the dialog_progress layout when the dialog is
     * created.
     */
    public static class CustomProgressDialog extends ProgressDialog {

        public CustomProgressDialog(Context context) {
            super(context);
        }

        public CustomProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_progress);
        }

        /**
         * Creates and shows the dialog in one call, returning it so the caller can dismiss it
         * later.
         */
        public static CustomProgressDialog show(Context ctx) {
            CustomProgressDialog d = new CustomProgressDialog(ctx);
            d.show();
            return d;
        }
    }
}
