package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NewLandScan.NewLandBarcord;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.AsyncRunner;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.net.NetResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the app in Robolectric on a NewLand model, behind the licence gate: the test hands the app
 * the keys a licensed device gets and starts the server stand-in with the same ones on 127.0.0.1,
 * saved as the server address the way SysPrmtrActivity saves it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    public static final String SKEY = "TestSKey-0123456";
    public static final String SALT = "TestSalt-6543210";

    protected StubServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        ShadowBuild.setModel("NLS-MT90");
        server = StubServer.start("127.0.0.1", 0, SKEY, SALT);
        app = RuntimeEnvironment.getApplication();
        Http.SKey = SKEY;
        Http.Salt = SALT;
        appData.reset();
        saveServer(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void saveServer(String url) {
        app.getSharedPreferences(Http.mainCacheSign, Context.MODE_PRIVATE).edit()
                .putString(Http.urlCacheSign, url).apply();
    }

    /** Logs in through the login screen and waits for the main menu. */
    protected void login(String user, String password) {
        Activity login = start(com.fenneto.instantx.login.LoginActivity.class, null);
        type(login, R.id.login_user_name, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        waitFor(() -> next(login, com.fenneto.instantx.main.MainMenuActivity.class) != null);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(app, cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(app, cls));
        T a = c.setup().get();
        idle();
        return a;
    }

    /** The activity that a started from, or null when a started none of that class. */
    protected Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view shown", v.isShown() || v.getVisibility() == View.VISIBLE);
        v.performClick();
        idle();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Marks AsyncRunner's request slot: the first request that goes out drops the mark. */
    protected HttpManager mark() {
        return AsyncRunner.tmanager = new HttpManager();
    }

    /** Sends one request through the app and waits for its reply, which must succeed. */
    protected NetResult requestOk(int cmd, JSONObject body) {
        AtomicReference<NetResult> r = new AtomicReference<>();
        Http.request(cmd, body, r::set);
        waitFor(() -> r.get() != null);
        assertEquals(r.get().errorStr, 0, r.get().errorCode);
        return r.get();
    }

    /** As the logged-in outlet, stocks the tags in through the server, as the stock-in screen sends them. */
    protected JSONArray stockIn(String... tags) throws JSONException {
        JSONArray list = new JSONArray();
        for (String t : tags) list.put(new JSONObject().put("goodsTag", t));
        requestOk(Http.SALES, new JSONObject().put("outletCode", appData.stationCode)
                .put("password", Crypto.getMd5Hash("7531shop".getBytes())).put("goodsTagList", list));
        return list;
    }

    /** Presses a scan screen's scan button, then clears the scan line's endless animation: the
     *  host's frame clock would run it for ever. */
    protected void pressScan(Activity a) {
        a.findViewById(R.id.saomiaobtn).performClick();
        a.findViewById(R.id.saomiaoimage).clearAnimation();
        idle();
    }

    /** Sends a code as the NewLand scanner's result broadcast. */
    protected void scan(String code) {
        Intent i = new Intent(NewLandBarcord.ACTION_RESULT);
        i.putExtra("SCAN_BARCODE1", code);
        i.putExtra("SCAN_STATE", "ok");
        app.sendBroadcast(i);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the reply has come), for at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest dialog (App.showMessage and the screens' AlertDialogs). */
    protected String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) return null;
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }
}
