/*
 * Drives the outlet shop01's money screens through Robolectric: the business query, cash and wing
 * recharges, cash and wing withdrawals with their list and confirmation, and order applications.
 * The @Before method logs in before each test. Successful paths end by reading the business query
 * again to see the 500,000 balance move. Screens are chained by open, which waits until an
 * activity has been started and then starts it from that Intent. Dialogs are driven by shown,
 * chooseAccount, confirmPassword and okMessage, and says checks that a click raises a new dialog
 * with the expected message.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.adapter.OrderListitemAdapter;
import com.fenneto.instantx.money.WithdrawApplyActivity;
import com.fenneto.instantx.money.WithdrawConfirmActivity;
import com.fenneto.instantx.money.WithdrawListActivity;
import com.fenneto.instantx.site.ChooseRechargeWayActivity;
import com.fenneto.instantx.site.ChooseWithdrawWayActivity;
import com.fenneto.instantx.site.OrderApplyActivity;
import com.fenneto.instantx.site.OrderListActivity;
import com.fenneto.instantx.site.QueryBusinessActivity;
import com.fenneto.instantx.site.RechargeActivity;
import com.fenneto.instantx.site.WingAccountActivity;
import com.fenneto.instantx.site.WingWithdrawActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Business query, recharge, withdrawals and orders as the outlet shop01 (balance 500,000, credit 200,000). */
public class OutletTest extends AppTestBase {

    /**
     * Every test here runs as the outlet, so the login happens before each one.
     */
    @Before
    public void logIn() {
        login("shop01", "shop1357");
    }

    @Test
    public void businessQueryShowsBalanceCreditAndAvailable() {
        Activity q = query();
        // available shows the 500,000 balance, remainder the 200,000 credit, and credit their sum
        // of 700,000.
        assertEquals("500,000 units", text(q, R.id.available));
        assertEquals("200,000 units", text(q, R.id.remainder));
        assertEquals("700,000 units", text(q, R.id.credit));
    }

    @Test
    public void cashRechargeRaisesBalanceAndShowsAsMovement() {
        Activity ways = start(ChooseRechargeWayActivity.class, null);
        ListView lv = rows(ways, R.id.money_account_list);
        // Two recharge ways are listed. Row 0 opens the wing account screen and row 1 the cash
        // recharge.
        assertEquals(2, lv.getAdapter().getCount());
        pick(lv, 0); // the stand-in lists the wing way first
        assertNotNull(next(ways, WingAccountActivity.class));
        pick(lv, 1);
        Activity rc = open(ways, RechargeActivity.class);
        // The recharge is 10,000 with trade password 7531shop, and the screen finishes on success.
        type(rc, R.id.money, "10000");
        type(rc, R.id.key_word, "7531shop");
        click(rc, R.id.ensure);
        waitFor(rc::isFinishing);
        assertEquals(app.getString(R.string.recharge_success), toast());

        Activity q = query();
        // 500,000 + 10,000 = 510,000, and the newest movement, row 0, is the recharge.
        assertEquals("510,000 units", text(q, R.id.available));
        View row = row(q, R.id.list, 0);
        assertEquals("Recharge", cell(row, R.id.tv2));
        assertEquals("10,000", cell(row, R.id.tv3));
    }

    @Test
    public void cashRechargeWrongAmountOrPasswordCaught() {
        Activity rc = start(RechargeActivity.class, null);
        // A zero amount and an 11-digit amount fail with different messages. Both are refused
        // before any password is typed.
        type(rc, R.id.money, "0");
        says(R.string.please_enter_right_recharge, rc, R.id.ensure);
        type(rc, R.id.money, "12345678901");
        says(R.string.please_enter_right_money, rc, R.id.ensure);
        type(rc, R.id.money, "10000");
        type(rc, R.id.key_word, "wrong1");
        // A wrong trade password comes back as a toast, and the screen stays open for another try.
        click(rc, R.id.ensure);
        waitFor(() -> "Wrong trade password".equals(toast()));
        assertFalse(rc.isFinishing());
    }

    @Test
    public void wingRechargeFromChosenAccountRaisesBalance() {
        Activity w = start(WingAccountActivity.class, null);
        // Choosing account row 1 fills the account number and the holder's name on the screen.
        chooseAccount(w, 1);
        assertEquals("098765432", text(w, R.id.account_id));
        assertEquals("Lim Bora", text(w, R.id.user_name));
        type(w, R.id.amount, "20000");
        type(w, R.id.verification, "8765");
        click(w, R.id.ensure);
        // The trade password is asked for in a dialog only after ensure. Afterwards 500,000 +
        // 20,000 = 520,000.
        confirmPassword("7531shop");
        waitFor(w::isFinishing);
        assertEquals(app.getString(R.string.recharge_success), toast());
        assertEquals("520,000 units", text(query(), R.id.available));
    }

    @Test
    public void wingRechargeWrongInputCaught() {
        Activity w = start(WingAccountActivity.class, null);
        // Each click shows the message for the first missing input, in this order: account,
        // verification code, amount, then a non-zero amount.
        says(R.string.new_please_ID, w, R.id.ensure);
        chooseAccount(w, 0);
        says(R.string.new_please_verification, w, R.id.ensure);
        type(w, R.id.verification, "4321");
        says(R.string.empty_num, w, R.id.ensure);
        type(w, R.id.amount, "0");
        says(R.string.please_enter_right_recharge, w, R.id.ensure);
        type(w, R.id.amount, "20000");
        click(w, R.id.ensure);
        // The empty password is caught at the dialog step. ensure is pressed again to get a fresh
        // password dialog for the wrong one.
        confirmPassword("");
        assertEquals(app.getString(R.string.new_please_mk_password), dialogMessage());
        click(w, R.id.ensure);
        confirmPassword("wrong1");
        waitFor(() -> "Wrong trade password".equals(toast()));
    }

    @Test
    public void cashWithdrawalAppliedThenConfirmedLowersBalance() {
        Activity list = start(WithdrawListActivity.class, null);
        // The list starts empty, so row 0 read later is the new withdrawal.
        assertEquals(0, rows(list, R.id.withdraw_list).getAdapter().getCount());
        click(list, R.id.withdraw_apply);
        Activity ways = open(list, ChooseWithdrawWayActivity.class);
        ListView wl = rows(ways, R.id.money_account_list);
        assertEquals(2, wl.getAdapter().getCount());
        pick(wl, 0); // the wing way first
        assertNotNull(next(ways, WingWithdrawActivity.class));
        pick(wl, 1);
        // Row 1 opens the cash form, which loads the balance itself. The test waits for 500,000 to
        // show before typing.
        Activity apply = open(ways, WithdrawApplyActivity.class);
        waitFor(() -> text(apply, R.id.account_amount).startsWith("500,000"));
        type(apply, R.id.withdraw_amount, "100000");
        click(apply, R.id.withdraw_apply);
        confirmPassword("7531shop");
        // The success message has to be confirmed before the list screen is started.
        okMessage(R.string.withdraw_apply_success);

        list = open(apply, WithdrawListActivity.class);
        View row = row(list, R.id.withdraw_list, 0);
        // A cash withdrawal is listed as Approved and is confirmed with the trade password through
        // its row's button.
        assertEquals("Approved", cell(row, R.id.withdraw_state));
        row.findViewById(R.id.withdraw_confirm).performClick();
        Activity confirm = open(list, WithdrawConfirmActivity.class);
        assertTrue(text(confirm, R.id.withdraw_amount).startsWith("100,000"));
        type(confirm, R.id.withdraw_password, "7531shop");
        click(confirm, R.id.withdraw_apply);
        okMessage(R.string.withdraw_confirm_success);
        assertNotNull(next(confirm, WithdrawListActivity.class));
        // After confirmation the balance reads 500,000 − 100,000 = 400,000.
        assertEquals("400,000 units", text(query(), R.id.available));
    }

    @Test
    public void withdrawalWrongAmountOrPasswordCaught() {
        Activity apply;
        int shown;
        synchronized (server) { // the stand-in answers the balance request only after the withdrawal is sent
            apply = start(WithdrawApplyActivity.class, null);
            waitFor(() -> text(apply, R.id.account_amount).startsWith("500,000"));
            // An empty amount and 500,001, one above the 500,000 balance, both give
            // withdraw_num_error.
            says(R.string.withdraw_num_error, apply, R.id.withdraw_apply);
            type(apply, R.id.withdraw_amount, "500001");
            says(R.string.withdraw_num_error, apply, R.id.withdraw_apply);
            type(apply, R.id.withdraw_amount, "1000");
            click(apply, R.id.withdraw_apply);
            // Dialogs are counted before the password is sent, so the check below sees exactly one
            // more: the wrong-password message.
            shown = ShadowDialog.getShownDialogs().size();
            confirmPassword("wrong1");
        }
        waitFor(() -> "Wrong trade password".equals(dialogMessage()));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // the balance reply showed nothing

        Activity confirm = start(WithdrawConfirmActivity.class, null);
        // A four-character password is refused as too short.
        type(confirm, R.id.withdraw_password, "7531");
        says(R.string.modify_password_length_to_short, confirm, R.id.withdraw_apply);

        Activity wing = start(WingWithdrawActivity.class, null);
        chooseAccount(wing, 0);
        type(wing, R.id.amount, "500001");
        says(R.string.withdraw_num_error, wing, R.id.ensure);
        // Twenty nines exceed a Java long's maximum of 9,223,372,036,854,775,807, yet still give
        // the amount error.
        type(wing, R.id.amount, "99999999999999999999");
        says(R.string.withdraw_num_error, wing, R.id.ensure);
        type(wing, R.id.amount, "1000");
        click(wing, R.id.ensure);
        shown = ShadowDialog.getShownDialogs().size();
        confirmPassword("wrong1");
        // The wing failure shows withdraw_apply_failed followed by a bracketed code.
        waitFor(() -> String.valueOf(dialogMessage()).startsWith(app.getString(R.string.withdraw_apply_failed) + " ("));
        assertEquals("the progress dialog and one message", shown + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wingWithdrawalLowersBalanceAndIsListed() {
        Activity w = start(WingWithdrawActivity.class, null);
        // The wing screen's balance is read straight after start, without waiting.
        assertTrue(text(w, R.id.acct_amt).startsWith("500,000"));
        chooseAccount(w, 1);
        assertEquals("098765432", text(w, R.id.account_id));
        type(w, R.id.amount, "50000");
        click(w, R.id.ensure);
        confirmPassword("7531shop");
        okMessage(R.string.withdraw_apply_success);
        Activity list = open(w, WithdrawListActivity.class);
        View row = row(list, R.id.withdraw_list, 0);
        assertEquals("50,000", cell(row, R.id.withdraw_amount));
        // This withdrawal is listed as Done, unlike the Approved cash one. The balance already
        // reads 500,000 − 50,000 = 450,000.
        assertEquals("Done", cell(row, R.id.withdraw_state));
        assertEquals("450,000 units", text(query(), R.id.available));
    }

    @Test
    public void newOrderIsListed() throws Exception {
        Activity list = start(OrderListActivity.class, null);
        // The list starts empty, so row 0 later is the new order.
        assertEquals(0, rows(list, R.id.order_list).getAdapter().getCount());
        click(list, R.id.order_apply);
        Activity apply = open(list, OrderApplyActivity.class);
        ListView plans = (ListView) apply.findViewById(R.id.order_plan_list);
        assertEquals(2, plans.getAdapter().getCount());
        View row = plans.getAdapter().getView(0, null, plans);
        String plan = cell(row, R.id.name);
        // The first of the two plans is ticked, and its name is kept to find it in the list.
        row.findViewById(R.id.cb).performClick();
        type(apply, R.id.order_packs, "2");
        click(apply, R.id.order_apply_btn);
        waitFor(apply::isFinishing);
        assertEquals(app.getString(R.string.order_apply_success), toast());

        list = open(apply, OrderListActivity.class);
        row = row(list, R.id.order_list, 0);
        assertEquals(plan, cell(row, R.id.order_lottery_name));
        // The order row shows the plan, the price text 100 and the order_apply_1 state.
        assertEquals("100", cell(row, R.id.order_lotter_price));
        assertEquals(app.getString(R.string.order_apply_1), cell(row, R.id.order_state));
        // org.json accepts the unquoted keys and single quotes here. An order with no time field
        // still gives one row in the adapter.
        JSONObject noTime = new JSONObject("{orderList: [{status: 1, detailList: [{amount: 1, tickets: 1, planName: 'x'}]}]}");
        assertEquals(1, new OrderListitemAdapter((OrderListActivity) list, noTime, R.layout.order_item).getCount());
    }

    @Test
    public void orderWithoutPlanOrPacksCaught() {
        Activity apply = start(OrderApplyActivity.class, null);
        // Packs without a plan are refused first.
        type(apply, R.id.order_packs, "2");
        says(R.string.order_apply_no_plan, apply, R.id.order_apply_btn);
        ListView plans = (ListView) apply.findViewById(R.id.order_plan_list);
        View row = plans.getAdapter().getView(1, null, plans);
        row.findViewById(R.id.cb).performClick();
        // Row 1's ticked view, reused for row 0, shows row 0 unticked. So the box follows each
        // plan's own state, not the reused view.
        assertFalse(((CheckBox) plans.getAdapter().getView(0, row, plans).findViewById(R.id.cb)).isChecked());
        type(apply, R.id.order_packs, "");
        // Once a plan is ticked, an empty count and a zero count give the same no_packs message.
        says(R.string.order_apply_no_packs, apply, R.id.order_apply_btn);
        type(apply, R.id.order_packs, "0");
        says(R.string.order_apply_no_packs, apply, R.id.order_apply_btn);
    }

    /** The list view, once the screen's request has filled it. */
    private ListView rows(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private View row(Activity a, int listId, int i) {
        // getView gets no parent, so the row is built detached from the list.
        return rows(a, listId).getAdapter().getView(i, null, null);
    }

    private void pick(ListView lv, int i) {
        // Position and id are both i, and idle lets the work the click posted run.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    private <T extends Activity> T open(Activity a, Class<T> cls) {
        // Waits until the screen has started cls, then starts that Intent, so the caller holds the
        // new activity.
        waitFor(() -> next(a, cls) != null);
        return start(cls, next(a, cls));
    }

    /** The latest shown dialog holding the view. */
    private Dialog shown(int id) {
        // The search walks from the newest dialog back and skips ones no longer showing. An older
        // dialog with the view is returned only when no newer showing one has it.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog");
    }

    /** Ticks row i in the Wing account dialog (25002), its list cut to one row and scrolled to i,
     *  and confirms it. */
    private void chooseAccount(Activity a, int i) {
        click(a, R.id.account_id);
        Dialog d = shown(R.id.list);
        ListView lv = d.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        // With the list one row high, only a single child view exists. setSelection then makes
        // that child row i, so getChildAt(0) is the row to tick.
        lv.getLayoutParams().height = lv.getChildAt(0).getHeight();
        lv.setSelection(i);
        idle();
        CheckBox ck = lv.getChildAt(0).findViewById(R.id.ck);
        ck.performClick();
        assertTrue(ck.isChecked());
        // the row's view used again for the other account shows that account's box
        assertFalse(((CheckBox) lv.getAdapter().getView(1 - i, lv.getChildAt(0), lv).findViewById(R.id.ck)).isChecked());
        // dialog_ok carries the ticked account into the screen's fields.
        d.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    /** Types the trade password into the screen's password dialog and confirms it. */
    private void confirmPassword(String password) {
        Dialog d = shown(R.id.sys_set_password);
        ((EditText) d.findViewById(R.id.sys_set_password)).setText(password);
        View ok = d.findViewById(R.id.dialog_ok);
        // Some screens use a custom dialog with dialog_ok, others an AlertDialog confirmed by its
        // positive button.
        if (ok != null) ok.performClick();
        else ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for App.showMessage's message and presses its confirm button. */
    private void okMessage(int msg) {
        waitFor(() -> app.getString(msg).equals(dialogMessage()));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is advanced 100 ms, so work that the button posts with a delay runs
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicking the view brings up a new dialog with the message. */
    private void says(int msg, Activity a, int id) {
        // The newest dialog is compared by identity, so an earlier dialog with the same message
        // cannot pass for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertEquals(app.getString(msg), dialogMessage());
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The business query, once its reply (23002) is shown. */
    private Activity query() {
        Activity q = start(QueryBusinessActivity.class, null);
        // Waits until the credit view has text, which is taken as the reply being shown.
        waitFor(() -> !text(q, R.id.credit).isEmpty());
        return q;
    }
}
