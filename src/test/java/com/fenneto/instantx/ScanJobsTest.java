/*
 * Drives PutInStorage1 in its three modes, chosen by the storagetype extra: 1 for stock in, 2 for
 * payout and 3 for refund, as the test names have them. Each test logs in as shop01 through
 * screen, starts scanning and feeds codes. It then checks the list rows, the finish panel's total,
 * the confirm dialog and the toasts. A confirmed job goes to the server, and the test reads the
 * result back from appData.balance or from the screen finishing. The payout test also follows the
 * hand-off to ExpiryActivity and the return to PutInStorage1 through receiveResult.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.expiry.ExpiryActivity;
import com.fenneto.instantx.store.PutInStorage1;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The outlet's stock in, payout and refund on PutInStorage1. */
public class ScanJobsTest extends AppTestBase {

    /**
     * Three packs of plan L0101. PACK3 is never stocked in, which refundOfPackNotInStockRefused
     * relies on.
     */
    static final String PACK1 = "L0101250010000001000", PACK2 = "L0101250010000002000",
            PACK3 = "L0101250010000003000";
    /**
     * The ExpiryActivity checks below expect WIN1 and WIN2 to win and PAID to show as already
     * paid.
     */
    static final String WIN1 = "L01012500100000010077302918465", WIN2 = "L01012500100000010235527103948",
            PAID = "L01012500100000110021357924680";

    @Test
    public void stockInScannedPacks() {
        PutInStorage1 a = screen(1);
        // The scans below must still reach the screen after this stop and restart.
        new Instrumentation().callActivityOnStop(a); // left while scanning and come back
        new Instrumentation().callActivityOnRestart(a);
        scan(PACK1);
        scan(PACK2);
        // A second scan of PACK1 is refused with the duplicate toast and adds no row.
        scan(PACK1);
        assertEquals(app.getString(R.string.string_duplicate), toast());
        // A ticket code scanned in stock-in mode does not become a row: the list still has 2.
        scan(WIN1);
        ListView lv = a.findViewById(R.id.list1);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("L0101", cell(lv, 1, R.id.col1_fangandaimaItem));
        assertEquals("50", cell(lv, 1, R.id.col3_zhangshuItem));

        click(a, R.id.show_finish);
        assertEquals(View.VISIBLE, a.findViewById(R.id.finish_panel).getVisibility());
        // Two packs of 50 tickets at 2000 each give 2 × 50 × 2000 = 200,000, shown with grouping
        // commas.
        assertEquals("200,000", text(a, R.id.zfzjevalue));

        click(a, R.id.rukuokbtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("200,000", ((TextView) d.findViewById(R.id.yingfuzongjinevalue)).getText().toString());
        // An empty trade password is caught on the screen with a toast. A wrong one is refused by
        // the server, and the screen stays open.
        confirm(d, "");
        assertEquals(app.getString(R.string.string_site_password_empty), toast());
        confirm(d, "7531shoq");
        waitFor(() -> "Wrong trade password".equals(toast()));
        assertFalse(a.isFinishing());

        click(a, R.id.rukuokbtn);
        confirm(ShadowDialog.getLatestDialog(), "7531shop");
        // The right trade password finishes the screen once the server accepts the stock in.
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.ruku_ok), toast());
        // After the 200,000 charge, appData.balance is expected to hold the balance the server
        // returned.
        assertEquals(300000, appData.balance);
    }

    @Test
    public void payoutOfScannedTickets() {
        PutInStorage1 a = screen(2);
        // A ticket of an unknown plan gives a toast starting "No plan is known".
        scan("L02022500100000010077302918465");
        assertTrue(toast(), toast().startsWith("No plan is known"));
        scan(WIN1);
        scan(WIN2);
        scan(PAID);
        scan(WIN2);
        assertEquals(app.getString(R.string.string_duplicate), toast());
        // Three distinct tickets are counted, and the repeated WIN2 is not.
        assertEquals("3", text(a, R.id.zhangdianbianhaovalue));

        click(a, R.id.rukuokbtn);
        // Confirming a payout starts ExpiryActivity instead of finishing the screen, and it
        // empties the scan list.
        waitFor(() -> next(a, ExpiryActivity.class) != null);
        Intent i = next(a, ExpiryActivity.class);
        ListView list1 = a.findViewById(R.id.list1);
        assertEquals(0, list1.getAdapter().getCount());

        ExpiryActivity e = start(ExpiryActivity.class, i);
        // Two of the three tickets won. The first row's 10,000 and the total of 14,000 leave 4,000
        // for the other winner.
        assertEquals("Winning tickets: 2", text(e, R.id.expiry_total_count));
        assertTrue(text(e, R.id.expiry_total_amount).startsWith("Total won: 14,000"));
        ListView lv = e.findViewById(R.id.expiry_list);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("10,000", cell(lv, 0, R.id.lottery_win_amount));
        assertEquals(PAID, cell(lv, 2, R.id.lottery_ticket_no));
        // The already-paid row shows * in place of an amount.
        assertEquals("*", cell(lv, 2, R.id.lottery_win_amount));
        assertEquals("Already paid", cell(lv, 2, R.id.lottery_win_state));

        e.onBackPressed();
        assertTrue(e.isFinishing());
        // A cancelled result from ExpiryActivity resets the scan button to its start text with the
        // list still empty; pressing it starts scanning again.
        shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.new_sacn), text(a, R.id.saomiao_text));
        assertEquals(0, list1.getAdapter().getCount());
        pressScan(a);
        assertEquals(app.getString(R.string.new_stop_sacn), text(a, R.id.saomiao_text));
    }

    @Test
    public void refundOfStockedPacks() throws Exception {
        PutInStorage1 a = screen(3);
        // Refund needs both packs in this outlet's stock before they are scanned, and stockIn is
        // called for that.
        stockIn(PACK1, PACK2);
        scan(PACK1);
        scan(PACK2);
        ListView lv = a.findViewById(R.id.list1);
        // Clicking row 1 and confirming the dialog removes that pack. That leaves one pack of 50 ×
        // 2000 = 100,000 to refund.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(a, R.id.show_finish);
        assertEquals("100,000", text(a, R.id.zfzjevalue));
        click(a, R.id.rukuokbtn);
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.tuihuo_ok), toast());
        // After the refund, appData.balance is expected to hold the balance the server returned.
        assertEquals(400000, appData.balance);
    }

    @Test
    public void refundOfPackNotInStockRefused() {
        PutInStorage1 a = screen(3);
        scan(PACK3);
        click(a, R.id.show_finish);
        click(a, R.id.rukuokbtn);
        // The server refuses PACK3. The test waits for the latest dialog to close, then checks
        // that the screen is still open and still has the row.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertNotEquals(app.getString(R.string.tuihuo_ok), toast());
        assertEquals(1, ((ListView) a.findViewById(R.id.list1)).getAdapter().getCount());
    }

    /** Logs the outlet in and opens PutInStorage1 of the type, scanning started with its button. */
    private PutInStorage1 screen(int storagetype) {
        login("shop01", "shop1357");
        PutInStorage1 a = start(PutInStorage1.class, new Intent().putExtra("storagetype", storagetype));
        pressScan(a);
        assertEquals(app.getString(R.string.new_stop_sacn), text(a, R.id.saomiao_text));
        // Advancing the main looper by App.SLEEP_TIME lets scanning, started by the button, take
        // effect before any code is fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(App.SLEEP_TIME));
        return a;
    }

    private void confirm(Dialog d, String password) {
        ((EditText) d.findViewById(R.id.password)).setText(password);
        // The dialog's confirm button is saomiaobtn, and idle runs the work the click posts.
        d.findViewById(R.id.saomiaobtn).performClick();
        idle();
    }

    private String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

}
