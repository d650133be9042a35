/*
 * Drives the main menu through Robolectric as the operator oper01 or the outlet shop01. It checks
 * which screen each menu row starts, and how the location permission reply decides whether GPS
 * updates are followed. It also covers the password change, log-out and session time-out paths.
 * Helpers tap every row, open the settings popup, confirm the newest dialog and fill the password
 * form. Most tests log in first, because the menu rows differ between operator and outlet.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.login.ModifyPasswordActivity;
import com.fenneto.instantx.main.BusinessRecordActivity;
import com.fenneto.instantx.main.CheckInventoryActivity;
import com.fenneto.instantx.main.LogisticsActivity;
import com.fenneto.instantx.main.MainMenuActivity;
import com.fenneto.instantx.net.AsyncRunner;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.money.QueryFundActivity;
import com.fenneto.instantx.money.WithdrawListActivity;
import com.fenneto.instantx.setting.SettingActivity;
import com.fenneto.instantx.site.ChooseRechargeWayActivity;
import com.fenneto.instantx.site.OrderListActivity;
import com.fenneto.instantx.site.QueryBusinessActivity;
import com.fenneto.instantx.store.PutInStorage1;
import com.fenneto.instantx.store.QueryStockActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The main menu, changing passwords, logging out and the session time-out. */
public class MainMenuTest extends AppTestBase {

    /** Taps each row of the menu; the started activities in order. */
    private Intent[] openEach(MainMenuActivity m) {
        // One Intent slot is made per adapter row, so a menu with more or fewer rows changes the
        // length that assertOpens checks.
        ListView lv = m.findViewById(R.id.main_menu_list);
        Intent[] started = new Intent[lv.getAdapter().getCount()];
        for (int i = 0; i < started.length; i++) {
            // Reading the queue right after each click pairs row i with the intent it started.
            // getNextStartedActivity also removes that intent, so the next row cannot see it, and
            // a row that starts nothing leaves null in its slot.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            started[i] = shadowOf(m).getNextStartedActivity();
        }
        return started;
    }

    /**
     * The count is checked first, so an added or missing menu row fails before any names are
     * compared. Each screen is matched by the component's class name.
     */
    private void assertOpens(Intent[] started, Class<?>... screens) {
        assertEquals(screens.length, started.length);
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
    }

    /**
     * The all_setting button opens a popup, and the item is clicked inside the latest popup
     * window. idle then runs the work the click posted to the main looper.
     */
    private void popup(Activity a, int item) {
        click(a, R.id.all_setting);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    /**
     * The newest dialog must be a support-library AlertDialog, or the cast fails.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Nothing here waits for a reply, so callers read the dialog or use waitFor themselves.
     */
    private void change(Activity p, String old, String now, String again) {
        type(p, R.id.old_password, old);
        type(p, R.id.new_password, now);
        type(p, R.id.new_password_again, again);
        click(p, R.id.modify_password_btn);
    }

    @Test
    public void operatorAndOutletMenusOpenTheirScreens() {
        login("oper01", "oper2468");
        // The operator's menu has six rows, ending with settings.
        assertOpens(openEach(start(MainMenuActivity.class, null)), BusinessRecordActivity.class,
                LogisticsActivity.class, CheckInventoryActivity.class, QueryFundActivity.class,
                QueryStockActivity.class, SettingActivity.class);

        login("shop01", "shop1357");
        Intent[] started = openEach(start(MainMenuActivity.class, null));
        // The outlet's menu has eight rows, and rows 1 to 3 all open PutInStorage1.
        assertOpens(started, QueryBusinessActivity.class, PutInStorage1.class, PutInStorage1.class,
                PutInStorage1.class, OrderListActivity.class, ChooseRechargeWayActivity.class,
                WithdrawListActivity.class, SettingActivity.class);
        // Those three rows differ only by the storagetype extra: 1, 2 and 3 in row order. The
        // default 0 means a missing extra fails the check.
        for (int type = 1; type <= 3; type++) {
            assertEquals(type, started[type].getIntExtra("storagetype", 0));
        }
    }

    @Test
    public void locationOffWhenDeniedAndFollowedWhenGranted() {
        MainMenuActivity m = start(MainMenuActivity.class, null);
        // The screen requests permissions as it starts, so the last request the shadow recorded is
        // the one answered below.
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.ACCESS_FINE_LOCATION"));
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        assertEquals("Location is off: the app cannot send where this device is.", toast());
        // Denial shows the toast and leaves no listener in place.
        assertNull(m.mLocationListener);

        // Both the shadow app's granted state and the callback results are switched to granted
        // before the second reply.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        assertNotNull(m.mLocationListener);
        LocationManager lm = app.getSystemService(LocationManager.class);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(m.mLocationListener));
    }

    @Test
    public void loginPasswordChangedFromThePopup() {
        login("shop01", "shop1357");
        MainMenuActivity m = start(MainMenuActivity.class, null);
        // The login-password item clears the static isTradePassword flag that
        // ModifyPasswordActivity reads.
        popup(m, R.id.ed_login);
        assertFalse(ModifyPasswordActivity.isTradePassword);
        Activity p = start(ModifyPasswordActivity.class, next(m, ModifyPasswordActivity.class));
        // Each of the next three inputs breaks one rule: too simple, mismatched, under 8
        // characters. The same HttpManager still sits in AsyncRunner.tmanager afterwards, showing
        // these rejections left it untouched.
        HttpManager mark = mark();
        change(p, "shop1357", "12345678", "12345678");
        assertEquals("The new password is too simple.", dialogMessage());
        change(p, "shop1357", "river2024", "river2025");
        assertEquals("The two new passwords differ.", dialogMessage());
        change(p, "shop1357", "river", "river");
        assertEquals("A password needs at least 8 characters.", dialogMessage());
        assertSame(mark, AsyncRunner.tmanager);

        // A wrong old password is judged by the server. Its reply carries code 20002 and arrives
        // later, hence waitFor.
        change(p, "shop1358", "river2024", "river2024");
        waitFor(() -> "The old password is wrong (20002)".equals(dialogMessage()));
        change(p, "shop1357", "river2024", "river2024");
        waitFor(p::isFinishing);
        assertEquals("The password has been changed.", toast());

        // Logging in again with the new password shows the server kept it.
        login("shop01", "river2024");
        assertEquals("shop01", appData.username);
    }

    @Test
    public void tradePasswordChangedFromSettings() {
        login("shop01", "shop1357");
        SettingActivity s = start(SettingActivity.class, null);
        // The second settings row sets the flag the other way, so the same screen now changes the
        // trade password, whose old value here is 7531shop.
        click(s, R.id.setting_layout2);
        assertTrue(ModifyPasswordActivity.isTradePassword);
        Activity p = start(ModifyPasswordActivity.class, next(s, ModifyPasswordActivity.class));
        change(p, "7531shop", "kiosk8642", "kiosk8642");
        waitFor(p::isFinishing);
        assertEquals("The password has been changed.", toast());
    }

    @Test
    public void logOutFromThePopupAndFromSettings() {
        login("shop01", "shop1357");
        MainMenuActivity m = start(MainMenuActivity.class, null);
        popup(m, R.id.exit);
        assertEquals("Log out and go back to the login screen?", dialogMessage());
        HttpManager mark = mark();
        // Confirming starts the login screen, sets appData.username to an empty string and leaves
        // AsyncRunner.tmanager as it was.
        confirm();
        assertNotNull(next(m, LoginActivity.class));
        assertEquals("", appData.username);
        assertSame(mark, AsyncRunner.tmanager);

        login("oper01", "oper2468");
        SettingActivity s = start(SettingActivity.class, null);
        click(s, R.id.setting_layout5);
        assertEquals("Log out and go back to the login screen?", dialogMessage());
        confirm();
        assertNotNull(next(s, LoginActivity.class));
        assertEquals("", appData.username);
    }

    @Test
    public void sessionTimeOutGoesBackToLogin() {
        login("shop01", "shop1357");
        // With the server's sessions dropped, the first request from this still-logged-in app is
        // refused.
        server.dropSessions();
        // The flag is set directly, because no popup or settings row runs here to set it.
        ModifyPasswordActivity.isTradePassword = false;
        Activity p = start(ModifyPasswordActivity.class, null);
        change(p, "shop1357", "river2024", "river2024");
        waitFor(() -> "Time out,Please login again.".equals(dialogMessage()));
        // The username is already cleared when the time-out message shows, before the dialog is
        // confirmed.
        assertEquals("", appData.username);
        confirm();
        assertNotNull(next(p, LoginActivity.class));
    }
}
