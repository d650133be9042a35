/*
 * Drives LoginActivity and SysPrmtrActivity end to end against the StubServer that AppTestBase
 * starts. It covers the launcher's permission request and its refusal of an unlicensed device,
 * operator and outlet logins with the appData fields they set, empty and wrong passwords, and a
 * saved server address being used by the next login. To check that no request left the app, a test
 * plants a new HttpManager with mark() and then asserts that the same instance is still in
 * AsyncRunner.tmanager.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.main.MainMenuActivity;
import com.fenneto.instantx.net.AsyncRunner;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.setting.SysPrmtrActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** The launcher and its licence gate, logging in, the server settings. */
public class LoginTest extends AppTestBase {

    /**
     * Unlike login(), returns without waiting for the main menu, so a test can check a refusal.
     */
    private LoginActivity tryLogin(String user, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_user_name, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void launcherAsksPermissionsThenGateRefusesAndNothingIsSent() {
        // A name saved before launch should appear in the user field.
        app.getSharedPreferences(Http.mainCacheSign, 0).edit().putString(appData.logoInName, "oper01").apply();
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("oper01", text(login, R.id.login_user_name));
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The licence dialog must not appear before the permission answer; it is checked just
        // after.
        assertEquals(3, asked.requestedPermissions.length);
        assertNull("the gate waits for the permissions", dialogMessage());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int g = PackageManager.PERMISSION_GRANTED;
        // The grants are set on the shadow, then delivered with three PERMISSION_GRANTED results,
        // as the system would deliver them.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {g, g, g});
        idle();
        assertEquals("This device is not authorised.", dialogMessage());

        // a refused device gets no keys: a login then sends nothing
        Http.SKey = null;
        HttpManager mark = mark();
        type(login, R.id.login_password, "oper2468");
        click(login, R.id.login_btn);
        assertEquals("This device is not authorised.", dialogMessage());
        // One dialog from the gate at launch and one from the login attempt.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The planted instance is unchanged, so no request took AsyncRunner's slot.
        assertSame(mark, AsyncRunner.tmanager);
        assertNull(next(login, MainMenuActivity.class));
    }

    @Test
    public void operatorAndOutletLogInAndTheNameIsRemembered() {
        login("oper01", "oper2468");
        assertEquals(1, appData.user_type);
        assertEquals("oper01", appData.username);

        // A second login in the same test overwrites appData with the outlet's fields; the
        // expected values are those of the StubServer's accounts.
        login("shop01", "shop1357");
        assertEquals(2, appData.user_type);
        assertEquals("85501001", appData.stationCode);
        assertEquals("Riverside Kiosk", appData.stationName);
        assertEquals(500000, appData.balance);
        assertEquals(2, appData.allPlans.size());
        assertEquals("Lucky Seven", appData.allPlanAndBatchs.get(0).getPlanName());

        // A new login screen fills in the last user name that logged in successfully.
        assertEquals("shop01", text(start(LoginActivity.class, null), R.id.login_user_name));
    }

    @Test
    public void wrongPasswordRefusedEmptyFieldCaught() {
        HttpManager mark = mark();
        tryLogin("shop01", "");
        assertEquals("Please enter the user name and the password.", dialogMessage());
        // An empty password is refused on the device: the request slot still holds the mark.
        assertSame(mark, AsyncRunner.tmanager);

        LoginActivity wrong = tryLogin("shop01", "shop1358");
        // The dialog shows the server's text with its error code in parentheses.
        waitFor(() -> "Wrong user name or password (20001)".equals(dialogMessage()));
        assertNull(next(wrong, MainMenuActivity.class));
        // Both were cleared before the test, so empty values show that the failed login stored
        // nothing.
        assertEquals("", appData.username);
        assertEquals("", app.getSharedPreferences(Http.mainCacheSign, 0).getString(appData.logoInName, ""));
    }

    private void saveSettings(int port, boolean offline) {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.all_setting);
        Intent i = next(login, SysPrmtrActivity.class);
        assertNotNull(i);
        SysPrmtrActivity s = start(SysPrmtrActivity.class, i);
        type(s, offline ? R.id.ipAddress_2 : R.id.ipAddress_1, "127.0.0.1");
        type(s, offline ? R.id.ipPort_2 : R.id.ipPort_1, "");
        if (offline) click(s, R.id.offlineButton);
        click(s, R.id.net_setting_btn);
        // The settings screen staying open means nothing was saved.
        assertFalse("a server without a port is not saved", s.isFinishing());
        type(s, offline ? R.id.ipPort_2 : R.id.ipPort_1, "" + port);
        click(s, R.id.net_setting_btn);
        assertTrue(s.isFinishing());
    }

    @Test
    public void savedServerAddressIsUsedByTheNextLogin() throws Exception {
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket closes at the end of the try, leaving a port with nothing listening on
            // it.
            dead = s.getLocalPort();
        }
        // Starting from a dead address means the login below only succeeds if the settings screen
        // replaced it.
        saveServer("http://127.0.0.1:" + dead);
        saveSettings(server.getPort(), false);
        login("shop01", "shop1357");
        assertEquals(2, appData.user_type);

        // offline chosen, its address a wrong one: the login fails to connect
        saveSettings(dead, true);
        // Cleared so that the earlier successful login's username cannot hide this failure.
        appData.reset();
        LoginActivity failed = tryLogin("shop01", "shop1357");
        // -1 is NetResult.CANNOT_CONNECT, shown after the message text.
        waitFor(() -> dialogMessage() != null && dialogMessage().endsWith("(-1)"));
        assertEquals("Cannot connect to the server. (-1)", dialogMessage());
        assertNull(next(failed, MainMenuActivity.class));
        assertEquals("", appData.username);
    }
}
