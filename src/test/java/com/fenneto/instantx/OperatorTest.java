/*
 * Runs the operator oper01's screens against the server: the fund query, business records and
 * their detail lines, the logistics trail of a scanned code, the store check of scanned packs, and
 * the stock list with its full return. Tests that need the operator's dealings with an outlet
 * first act as shop01 through outletDeals. That helper stocks in packs and can refund one and pay
 * a winning ticket, then logs back in as the operator. rows flattens each list row into a
 * "|"-joined string, so whole rows can be compared or matched.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.main.BusinessRecordActivity;
import com.fenneto.instantx.main.BusinessRecordChildActivity;
import com.fenneto.instantx.main.CheckInventoryActivity;
import com.fenneto.instantx.main.CheckInventoryActivity1;
import com.fenneto.instantx.main.LogisticsActivity;
import com.fenneto.instantx.money.QueryFundActivity;
import com.fenneto.instantx.net.AsyncRunner;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.store.ERGActivity;
import com.fenneto.instantx.store.QueryStockActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The operator's jobs: funds, business records, logistics, store check, stock and its return. */
public class OperatorTest extends AppTestBase {

    /**
     * These are scan input and goods tags. PACK1 and PACK2 are accepted as packs by the store
     * check, TRUNK1 shows as a trunk, TICKET is refused by logistics, and WIN is sent for payout.
     */
    static final String PACK1 = "L0101250010000001000";
    static final String PACK2 = "L0101250010000002000";
    static final String TRUNK1 = "L0101250010000100505002500002000010005002510200000001A000000001";
    static final String TICKET = "L01012500100000010010000000000";
    static final String WIN = "L01012500100000010077302918465";

    /** As the outlet, through the server: stocks in the packs, then refunds the first and pays a
     *  winning ticket when asked. */
    private void outletDeals(boolean refund, String... packs) throws Exception {
        login("shop01", "shop1357");
        // stockIn returns the goods tags of the stocked packs.
        JSONArray tags = stockIn(packs);
        // With refund, the first stocked pack's tag is returned and WIN is paid out. This gives
        // the Return and Payout deals that the business-record test expects.
        if (refund) {
            requestOk(Http.STATION_REFUND, new JSONObject().put("outletCode", appData.stationCode)
                    .put("goodsTagList", new JSONArray().put(tags.get(0))));
            requestOk(Http.STATION_PAYOUT, new JSONObject().put("outletCode", appData.stationCode)
                    .put("securityCodeList", new JSONArray().put(new JSONObject().put("securityCode", WIN))));
        }
        // The operator login comes last, so the screens started next run in the operator's
        // session.
        login("oper01", "oper2468");
    }

    /** The list's rows, each as its texts tv1..tv4 joined by "|". */
    private List<String> rows(ListView lv) {
        // Views that are missing are skipped. A row with tv1 to tv3 gives "a|b|c".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder s = new StringBuilder();
            for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4}) {
                TextView tv = v.findViewById(id);
                // The separator depends on the builder already holding text, so an empty tv1 text
                // leaves no "|" before tv2.
                if (tv != null) s.append(s.length() > 0 ? "|" : "").append(tv.getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    private ListView loaded(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // Waits until the screen has set an adapter on the list, which the tests take as the reply
        // being shown.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private String unit() {
        // The currency unit string appended to each amount shown with a unit.
        return app.getString(R.string.com_unit);
    }

    @Test
    public void fundShowsBalanceCreditAndMovements() throws Exception {
        outletDeals(false, PACK1);
        QueryFundActivity a = start(QueryFundActivity.class, null);
        List<String> rows = rows(loaded(a, R.id.list));
        // After the outlet stocks in PACK1, remainder reads 400,000 and credit 200,000. The single
        // movement ends with the stock-in of -100,000.
        assertEquals("400,000" + unit(), text(a, R.id.remainder));
        assertEquals("200,000" + unit(), text(a, R.id.credit));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("|Stock in|-100,000"));
    }

    @Test
    public void businessRecordsOpenEachDealsLines() throws Exception {
        outletDeals(true, PACK1, PACK2);
        BusinessRecordActivity a = start(BusinessRecordActivity.class, null);
        ListView lv = loaded(a, R.id.list);
        List<String> rows = rows(lv);
        // outletDeals(true, ...) gives three deals: the payout of WIN for 10,000, the return of
        // one pack for 100,000, and the sale of both packs for 200,000, listed in that order.
        assertEquals(3, rows.size());
        // The return row is matched whole: a time of the form dd-dd dd:dd, the type, the fixed
        // code 85501001, and the amount with its unit.
        assertTrue(rows.get(1), rows.get(1).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d\\|Return\\|85501001\\|100,000" + unit()));
        assertTrue(rows.get(0), rows.get(0).contains("|Payout|85501001|10,000"));
        assertTrue(rows.get(2), rows.get(2).contains("|Sale|85501001|200,000"));
        // each row opens its own deal with its type, and the detail asks the matching request
        String[] lines = {"Lucky Seven|1|10,000" + unit(), "Lucky Seven|50|100,000" + unit(),
                "Lucky Seven|100|200,000" + unit()};
        // Rows 0 to 2 carry types "2", "3" and "1", for payout, return and sale. The return and
        // sale lines both come to 2,000 a ticket: 100,000 / 50 and 200,000 / 100.
        for (int i = 0; i < 3; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
            Intent next = next(a, BusinessRecordChildActivity.class);
            assertNotNull(next);
            assertEquals(new String[] {"2", "3", "1"}[i], next.getStringExtra("type"));
            BusinessRecordChildActivity c = start(BusinessRecordChildActivity.class, next);
            assertEquals(List.of(lines[i]), rows(loaded(c, R.id.business_record_child_list)));
        }
        // a deal the server does not know: its error shown
        Intent bad = new Intent().putExtra("dealNo", "D9999999").putExtra("type", "2");
        start(BusinessRecordChildActivity.class, bad);
        waitFor(() -> dialogMessage() != null);
        // The server's error text and its code 30003 are shown together in one dialog.
        assertEquals("No such deal: D9999999 (30003)", dialogMessage());
    }

    @Test
    public void logisticsShowsTrailOfScannedTrunkAndPack() {
        login("oper01", "oper2468");
        LogisticsActivity a = start(LogisticsActivity.class, null);
        ListView lv = a.findViewById(R.id.list1);
        pressScan(a);
        scan(TRUNK1);
        assertEquals(app.getString(R.string.specifications_trunck), text(a, R.id.spec_value));
        // The trunk is shown by the short form 25001-00001, not the raw scanned string.
        assertEquals("25001-00001", text(a, R.id.code_value));
        waitFor(() -> lv.getAdapter() != null);
        List<String> rows = rows(lv);
        // The trunk's trail has two stops: printing house, then central warehouse.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Printing house|Printed|printer|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Central warehouse|Received|storekeeper|"));
        // the operator's ZTC pack: a box-less pack code of the other printer, issued to the operator
        pressScan(a);
        // Pressing scan again empties the previous trail before the next code is read.
        assertEquals(0, lv.getAdapter().getCount());
        scan("21301200000001600047");
        assertEquals(app.getString(R.string.specifications_packet), text(a, R.id.spec_value));
        // The earlier scan already set an adapter, so the test waits for rows instead.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        assertTrue(rows(lv).get(2), rows(lv).get(2).startsWith("Operator oper01|Issued to operator|storekeeper|"));
        // a single ticket, the wrong unit here: caught with its message, no trail shown
        pressScan(a);
        // The ticket is refused on the device. AsyncRunner.tmanager is unchanged, the spec resets
        // to default, the code is blank and the list stays empty.
        HttpManager mark = mark();
        scan(TICKET);
        assertSame(mark, AsyncRunner.tmanager);
        assertEquals(app.getString(R.string.specifications_default), text(a, R.id.spec_value));
        assertEquals("", text(a, R.id.code_value));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void storeCheckTellsPacksInAndOutOfStock() throws Exception {
        outletDeals(false, PACK1);
        CheckInventoryActivity a = start(CheckInventoryActivity.class, null);
        ListView lv = a.findViewById(R.id.list1);
        pressScan(a);
        scan(PACK1);
        scan(PACK2);
        // PACK1 a second time gives the duplicate toast and is not added. TRUNK1 then gives the
        // packs-only toast.
        scan(PACK1);
        assertEquals(app.getString(R.string.string_duplicate), toast());
        scan(TRUNK1);
        assertEquals(app.getString(R.string.store_check_packet_only), toast());
        assertEquals(2, lv.getAdapter().getCount());
        // Only the two distinct packs are listed, and the count field shows 100 for them.
        assertEquals("100", text(a, R.id.count_value));
        click(a, R.id.store_check);
        // Starting the check turns scanning off before the result screen opens.
        assertFalse(a.scanButtonStatus);
        waitFor(() -> next(a, CheckInventoryActivity1.class) != null);
        CheckInventoryActivity1 r = start(CheckInventoryActivity1.class, next(a, CheckInventoryActivity1.class));
        // PACK1 is in stock because the outlet stocked it in through outletDeals, while PACK2
        // never was.
        assertEquals(List.of(PACK1 + "|In stock", PACK2 + "|Not in stock"), rows(r.findViewById(R.id.check_result_list)));
        assertEquals("In stock: 1", text(r, R.id.in_stock_count));
        assertEquals("Not in stock: 1", text(r, R.id.not_in_stock_count));
    }

    @Test
    public void stockListedThenAllReturned() {
        login("oper01", "oper2468");
        QueryStockActivity q = start(QueryStockActivity.class, null);
        List<String> rows = rows(loaded(q, R.id.list));
        // The operator holds two lines: 250 Lucky Seven and 500 Golden Dragon, each worth 500,000.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Lucky Seven|250|500,000"));
        assertTrue(rows.toString(), rows.contains("Golden Dragon|500|500,000"));
        click(q, R.id.apply);
        Intent next = next(q, ERGActivity.class);
        assertNotNull(next);
        ERGActivity e = start(ERGActivity.class, next);
        // The return screen sums the lines: 500,000 + 500,000 = 1,000,000 in value, and 250 + 500
        // = 750 in count.
        assertEquals(app.getString(R.string.total_sum) + " 1,000,000" + unit(), text(e, R.id.amount));
        assertEquals(app.getString(R.string.total_num) + " 750", text(e, R.id.money));
        click(e, R.id.ensure);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> next(e, QueryStockActivity.class) != null);
        assertEquals(app.getString(R.string.return_success), toast());
        // the stock is gone: the list is empty and the apply button says there is nothing to return
        QueryStockActivity after = start(QueryStockActivity.class, null);
        // With everything returned the list is empty. apply then shows the at_least_oneOrder
        // dialog instead of opening the return screen.
        assertEquals(0, loaded(after, R.id.list).getAdapter().getCount());
        click(after, R.id.apply);
        assertNull(next(after, ERGActivity.class));
        assertEquals(app.getString(R.string.at_least_oneOrder), dialogMessage());
    }
}
