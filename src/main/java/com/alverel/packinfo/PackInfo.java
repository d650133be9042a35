/*
 * One scanned unit (a trunk, a pack or a ticket) as a printer handler parsed it from its code.
 */
package com.alverel.packinfo;

public class PackInfo {

    /**
     * The scanned code itself, as the scan screens keep it and send it.
     */
    public String EWMStr;

    private EunmPackUnit PackUnit;
    private String PlanCode;
    private String PlanName;
    private String BatchCode;
    private String PackUnitCode;
    private String FirstPkgCode;
    private String GroupCode;
    private String TicketNo;
    private String SafetyCode;
    private String ShowSign;
    private String PrePay;
    private String AffixPay;
    private Integer TicketNum;
    private Long Amount;

    public EunmPackUnit getPackUnit() {
        return PackUnit;
    }

    public void setPackUnit(EunmPackUnit packUnit) {
        PackUnit = packUnit;
    }

    public String getPlanCode() {
        return PlanCode;
    }

    public void setPlanCode(String planCode) {
        PlanCode = planCode;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setPlanName(String planName) {
        PlanName = planName;
    }

    public String getBatchCode() {
        return BatchCode;
    }

    public void setBatchCode(String batchCode) {
        BatchCode = batchCode;
    }

    public String getPackUnitCode() {
        return PackUnitCode;
    }

    public void setPackUnitCode(String packUnitCode) {
        PackUnitCode = packUnitCode;
    }

    public String getFirstPkgCode() {
        return FirstPkgCode;
    }

    public void setFirstPkgCode(String firstPkgCode) {
        FirstPkgCode = firstPkgCode;
    }

    public void setGroupCode(String groupCode) {
        GroupCode = groupCode;
    }

    public String getTicketNo() {
        return TicketNo;
    }

    public void setTicketNo(String ticketNo) {
        TicketNo = ticketNo;
    }

    public void setSafetyCode(String safetyCode) {
        SafetyCode = safetyCode;
    }

    public void setShowSign(String showSign) {
        ShowSign = showSign;
    }

    public void setPrePay(String prePay) {
        PrePay = prePay;
    }

    public void setAffixPay(String affixPay) {
        AffixPay = affixPay;
    }

    public Integer getTicketNum() {
        return TicketNum;
    }

    public void setTicketNum(int ticketNum) {
        TicketNum = ticketNum;
    }

    public Long getAmount() {
        return Amount;
    }

    public void setAmount(long amount) {
        Amount = amount;
    }

    /**
     * Joins two parts of a code for display, e.g. a pack and a ticket number: "0000001-001".
     */
    public String getSplitString(String first, String second) {
        return first + "-" + second;
    }

    /**
     * The same unit of the same plan, batch and pack (and ticket, for tickets).
     */
    public boolean isSame(PackInfo other) {
        return PackUnit == other.PackUnit && equal(PlanCode, other.PlanCode)
                && equal(BatchCode, other.BatchCode) && equal(FirstPkgCode, other.FirstPkgCode)
                && equal(PackUnitCode, other.PackUnitCode);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
