/*
 * Holds one plan's descriptive data and packing counts as a mutable bean. The constructor sets
 * every field at once, and each field then has a plain getter and setter that perform no checks.
 */
package com.alverel.packinfo;

public class PlanInfo {
    private String planCode;
    private String planName;
    private String batchNo;
    /**
     * Stored as a whole number, with no unit or scale applied here.
     */
    private long faceValue;
    /**
     * Stored as a short. EunmPrinter.valueOf takes an int and maps 1, 3, 5 and 7 to printers, so
     * this value widens into it without a cast.
     */
    private short printerCode;
    /**
     * The three count fields are boxed Integers, so they may be null, and unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer ticketsNumPerPackage;
    private Integer packsNumPerTruck;
    private Integer ticketsNumPerGroup;

    /**
     * Arguments map one to one onto fields in order, with printCode filling printerCode; nothing
     * is copied or validated.
     */
    public PlanInfo(String planCode
            , String planName
            , String batchNo
            , long faceValue
            , short printCode
            , Integer ticketsNumPerPackage
            , Integer packsNumPerTruck
            , Integer ticketsNumPerGroup) {
        this.planCode = planCode;
        this.planName = planName;
        this.batchNo = batchNo;
        this.faceValue = faceValue;
        this.printerCode = printCode;
        this.ticketsNumPerPackage = ticketsNumPerPackage;
        this.packsNumPerTruck = packsNumPerTruck;
        this.ticketsNumPerGroup = ticketsNumPerGroup;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Integer getTicketsNumPerGroup() {
        return ticketsNumPerGroup;
    }

    public void setTicketsNumPerGroup(Integer ticketsNumPerGroup) {
        this.ticketsNumPerGroup = ticketsNumPerGroup;
    }

    public Integer getTicketsNumPerPackage() {
        return ticketsNumPerPackage;
    }

    public void setTicketsNumPerPackage(Integer ticketsNumPerPackage) {
        this.ticketsNumPerPackage = ticketsNumPerPackage;
    }

    public Integer getPacksNumPerTruck() {
        return packsNumPerTruck;
    }

    public void setPacksNumPerTruck(Integer packsNumPerTruck) {
        this.packsNumPerTruck = packsNumPerTruck;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(long faceValue) {
        this.faceValue = faceValue;
    }

    public short getPrinterCode() {
        return printerCode;
    }

    public void setPrinterCode(short printerCode) {
        this.printerCode = printerCode;
    }

}
