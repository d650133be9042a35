/*
 * Maps numeric printer codes to named printer constants; each constant keeps its odd code in
 * vEunm, and valueOf(int) turns a code back into its constant.
 */
package com.alverel.packinfo;

public enum EunmPrinter {

    /**
     * SJZ(0x01):司家庄
     * ZCOld(0x03):众彩旧册
     * ZTC(0x05):中体彩
     * ZCNew(0x07):众彩新暗码过机
      */
    SJZ(0x01), ZCOld(0x03), ZTC(0x05), ZCNew(0x07);
    private final int vEunm;
    EunmPrinter(int eunm) {
        this.vEunm = eunm;
    }
    /**
     * Overloads the built-in name-based valueOf and returns null for any code other than 1, 3, 5
     * or 7, for example 2.
     */
    public static EunmPrinter valueOf(int printerCode) {
        EunmPrinter printer = null;
        // The cases are written out by hand rather than read from vEunm, so a new constant also
        // needs its own case here.
        switch (printerCode) {
            case 1:
                printer = EunmPrinter.SJZ;
                break;
            case 3:
                printer = EunmPrinter.ZCOld;
                break;
            case 5:
                printer = EunmPrinter.ZTC;
                break;
            case 7:
                printer = EunmPrinter.ZCNew;
                break;
        }
        return printer;
    }
}
