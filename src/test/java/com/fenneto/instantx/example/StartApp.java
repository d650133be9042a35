/*
 * Starts the app locally and shows its first screen. start brings up StubServer on the loopback
 * interface, types its address and port into SysPrmtrActivity and saves them. It then sets
 * Http.SKey and Http.Salt directly, grants the phone-state and storage permissions, and starts
 * LoginActivity visible. Next it prints the visible texts of that screen and of the latest dialog,
 * and draws the screen into a 480×800 PNG. The server must run before its port is typed in, and
 * keys and permissions must be set before LoginActivity starts.
 */
package com.fenneto.instantx.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.setting.SysPrmtrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import server.StubServer;

/**
 * The README's start: the host's part only. Starts the server stand-in on 127.0.0.1, saves its
 * address in the server settings screen, hands the app the keys that a licensed device gets (the
 * licence check refuses here) and launches the launcher screen on a NewLand model, then prints what
 * it shows and saves a screenshot to target/start-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The model is set before anything touches the application, since LazyApplication creates
        // App only on first use.
        ShadowBuild.setModel("NLS-MT90");
        String sKey = "TestSKey-0123456";
        String salt = "TestSalt-6543210";
        // Port 0 lets the system pick a free port, which getPort reads back for the settings
        // screen.
        StubServer server = StubServer.start("127.0.0.1", 0, sKey, salt);
        System.out.println("server stand-in at " + server.getUrl());

        Activity settings = Robolectric.buildActivity(SysPrmtrActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.ipAddress_1)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.ipPort_1)).setText("" + server.getPort());
        // The save button stores the typed address for the requests LoginActivity makes later.
        settings.findViewById(R.id.net_setting_btn).performClick();

        // The key and salt match those given to the server, so its replies pass the app's checks.
        Http.SKey = sKey;
        Http.Salt = salt;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // idle runs what LoginActivity posted to the main looper, such as a dialog, before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("The screen shows:");
        print(login.getWindow().getDecorView());
        // Only the latest dialog is printed, and getLatestDialog gives null when no dialog was
        // shown.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("A dialog shows:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }

        View root = login.getWindow().getDecorView();
        // A view that was never measured and laid out has no size and would draw nothing.
        // Measuring exactly 480×800 gives the decor view the bitmap's size, and NATIVE graphics
        // mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist there, as it does in
        // a Maven build. PNG is lossless, so the quality argument of 100 has no effect on it.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
        server.stop();
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all its children. A TextView prints
        // its text, or its hint in brackets when the text is empty. Groups recurse depth-first in
        // child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (s.length() > 0) System.out.println("  " + s);
            else if (hint != null) System.out.println("  [" + hint + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
