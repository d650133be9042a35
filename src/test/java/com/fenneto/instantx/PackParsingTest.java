/*
 * Checks how PackHandleFactory turns scanned codes into PackInfo objects for the two code formats
 * that the tests name zcNew and ztc. The plans come from appData, which the @Before method fills
 * and the @After method clears around every test. Each format's test parses a trunk code, a pack
 * code and a ticket code. It compares unit, plan name, ticket count and amount through check, then
 * the codes that belong to that unit. Further tests cover codes whose plan is not loaded,
 * including after the plans are dropped, and isSame on two tickets.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alverel.packinfo.EunmPackUnit;
import com.alverel.packinfo.PackHandleFactory;
import com.alverel.packinfo.PackInfo;
import com.alverel.packinfo.PlanInfo;
import com.alverel.packinfo.ZCNewPrinterHandler;
import com.fenneto.instantx.common.appData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Code parsing of both printers, with the seed's plans as login puts them in appData. */
public class PackParsingTest {

    @Before
    public void plansOfLogin() {
        // Both lists get the same two plans, as login fills them. The amounts checked below equal
        // tickets times 2000 for Lucky Seven and times 1000 for Golden Dragon: a Lucky Seven pack
        // of 50 tickets gives 50 × 2000 = 100000.
        List<PlanInfo> plans = Arrays.asList(
                new PlanInfo("L0101", "Lucky Seven", "25001", 2000, (short) 7, 50, 5, 500),
                new PlanInfo("3012", "Golden Dragon", "00001", 1000, (short) 5, 100, 5, 1000));
        appData.allPlans = plans;
        appData.allPlanAndBatchs = plans;
    }

    @After
    public void noPlans() {
        // appData's fields are static, so clearing them here keeps these plans from reaching tests
        // of other classes run in the same JVM.
        appData.allPlans = null;
        appData.allPlanAndBatchs = null;
    }

    /**
     * Holds the four fields every parsed code is expected to carry. Ticket count and amount are
     * read through intValue and longValue so they compare as int and long.
     */
    private static void check(PackInfo pi, EunmPackUnit unit, String plan, int tickets, long amount) {
        assertEquals(unit, pi.getPackUnit());
        assertEquals(plan, pi.getPlanName());
        assertEquals(tickets, pi.getTicketNum().intValue());
        assertEquals(amount, pi.getAmount().longValue());
    }

    @Test
    public void zcNewCodes() throws Exception {
        // A trunk of 250 tickets at 2000 each gives 250 × 2000 = 500000.
        PackInfo trunk = PackHandleFactory.getPackInfo("L0101250010000300505002500002000010005002510200000011A000000001");
        check(trunk, EunmPackUnit.Trunck, "Lucky Seven", 250, 500000);
        assertEquals("00003", trunk.getPackUnitCode());
        assertEquals("0000011", trunk.getFirstPkgCode());
        // crates 1-2 hold 500 tickets, one group's worth: crate 2 is of group 1
        assertEquals("1", ReflectionHelpers.getField(PackHandleFactory.getPackInfo(
                "L0101250010000200505002500002000010005002510200000011A000000001"), "GroupCode"));

        PackInfo pack = PackHandleFactory.getPackInfo("L0101250010000011000");
        check(pack, EunmPackUnit.pkg, "Lucky Seven", 50, 100000);
        assertEquals("0000011", pack.getPackUnitCode());
        // A ZCNewPrinterHandler built directly must find the same pack unit code as the factory's
        // routing does for this code.
        assertEquals("0000011", new ZCNewPrinterHandler("L0101", 2000, 1, 500)
                .getPackInfo("L0101250010000011000").getPackUnitCode());

        // Payout codes go through getPayPackInfo, which gives a one-ticket PackInfo worth one face
        // value, 2000 here.
        PackInfo ticket = PackHandleFactory.getPayPackInfo("L01012500100000010077302918465");
        check(ticket, EunmPackUnit.ticket, "Lucky Seven", 1, 2000);
        assertEquals("25001", ticket.getBatchCode());
        assertEquals("007", ticket.getTicketNo());
    }

    @Test
    public void ztcCodes() throws Exception {
        PackInfo trunk = PackHandleFactory.getPackInfo("1213012000000315");
        check(trunk, EunmPackUnit.Trunck, "Golden Dragon", 500, 500000);
        assertEquals("0000003", trunk.getPackUnitCode());
        // This format gives no batch of its own, so the factory's TCDefaultBatch is expected.
        assertEquals(PackHandleFactory.TCDefaultBatch, trunk.getBatchCode());

        PackInfo pack = PackHandleFactory.getPackInfo("21301200000000100047");
        check(pack, EunmPackUnit.pkg, "Golden Dragon", 100, 100000);
        assertEquals("00000001", pack.getPackUnitCode());
        // Leading spaces and a trailing line break around the code must not change the parse.
        assertEquals("00000001", PackHandleFactory.getPackInfo(" 21301200000000100047\n").getPackUnitCode());

        PackInfo ticket = PackHandleFactory.getPayPackInfo("2130120000000010124782736450193");
        check(ticket, EunmPackUnit.ticket, "Golden Dragon", 1, 1000);
        assertEquals("00000001", ticket.getFirstPkgCode());
        assertEquals("012", ticket.getTicketNo());
    }

    @Test
    public void codesOfNoKnownPlan() throws Exception {
        // A code of an unknown plan, and a five-character string, both give null from getPackInfo
        // rather than an exception.
        assertNull(PackHandleFactory.getPackInfo("L0202250010000001000"));
        assertNull(PackHandleFactory.getPackInfo("12345"));
        // getPayPackInfo, unlike getPackInfo, throws for an unknown plan, and its message must
        // name the scanned code.
        try {
            PackHandleFactory.getPayPackInfo("L02022500100000010077302918465");
            fail("payout of a code of no known plan");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("L02022500100000010077302918465"));
        }
        // a pack of a known plan is no ticket to pay, but its plan is known
        assertNull(PackHandleFactory.getPayPackInfo("L0101250010000001000"));
        // With neither plan list loaded, even a code of the otherwise known plan L0101 parses to
        // null.
        appData.allPlans = null;
        appData.allPlanAndBatchs = null;
        assertNull(PackHandleFactory.getPackInfo("L0101250010000001000"));
    }

    @Test
    public void isSame() {
        // getPackInfo must give non-null results for these two ticket codes, or isSame fails with
        // an exception. Two different tickets must not count as the same item.
        assertFalse(PackHandleFactory.getPackInfo("L01012500100000010077302918465")
                .isSame(PackHandleFactory.getPackInfo("L01012500100000010235527103948")));
    }
}
