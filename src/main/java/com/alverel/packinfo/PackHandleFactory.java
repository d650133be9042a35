/*
 * Finds the plan of a scanned code among the plans that login put into appData, and parses the
 * code with the handler of that plan's printer.
 */
package com.alverel.packinfo;

import com.fenneto.instantx.common.appData;

import java.util.List;

public class PackHandleFactory {

    /**
     * TC codes carry no batch; every TC unit gets this one.
     */
    public static String TCDefaultBatch = "1";

    public static PackInfo getPackInfo(String code) {
        return find(code, false);
    }

    public static PackInfo getPayPackInfo(String code) throws Exception {
        PackInfo pi = find(code, true);
        if (pi == null && find(code, false) == null) {
            throw new Exception("No plan is known for the code " + code);
        }
        return pi;
    }

    private static PackInfo find(String code, boolean payout) {
        List<PlanInfo> plans = appData.allPlanAndBatchs;
        if (plans == null) return null;
        for (PlanInfo plan : plans) {
            PackUnitHandle handle = getHandle(plan);
            if (handle == null) continue;
            PackInfo pi;
            try {
                pi = payout ? handle.getPayoutPackInfo(code) : handle.getPackInfo(code);
            } catch (RuntimeException e) {
                // A code of another printer's layout does not parse as this plan's.
                continue;
            }
            if (pi != null && plan.getPlanCode().equals(pi.getPlanCode())) {
                pi.setPlanName(plan.getPlanName());
                return pi;
            }
        }
        return null;
    }

    private static PackUnitHandle getHandle(PlanInfo plan) {
        EunmPrinter printer = EunmPrinter.valueOf(plan.getPrinterCode());
        if (printer == EunmPrinter.ZCNew) return new ZCNewPrinterHandler(plan);
        if (printer == EunmPrinter.ZTC) return new TCPrinterHandler(plan);
        return null;
    }
}
