/*
 * Mutable bean holding the reasoning settings stored under one key of AppAndReasonInfo's map. It
 * holds a samePackage string, a list of special module ids, several string fields and lists whose
 * names end in Reg, the page step list and an int appTypeAndEnum. Nothing is checked or processed
 * here; every value is stored and returned as given, lists by reference. Unset fields read as
 * null, and appTypeAndEnum reads as 0.
 */
package com.huawei.perception.knowledgegraph.reasoning.modules.domain;

import java.util.List;

/**
 * page reason info
 *
 */
public class PageReasonInfo {
    private String samePackage;
    /**
     * Ids are kept as a boxed Integer list, so the list may contain null entries if the supplied
     * list has them.
     */
    private List<Integer> specialModuleIds;
    private List<String> nameReg;
    private List<String> addressReg;
    /**
     * These four fields each hold a single string, unlike nameReg, addressReg and the illegalReg
     * lists, which can hold several entries.
     */
    private String exStRegOne;
    private String exStRegTwo;
    private String exEnRegOne;
    private String exEnRegTwo;
    private List<String> illegalRegOne;
    private List<String> illegalRegTwo;
    private List<String> illegalRegThree;

    // pageAndReasonSteps
    private List<PageAndReasonSteps> pageAndReasonSteps;

    // appTypeAndEnum
    private int appTypeAndEnum;

    public List<String> getAddressReg() {
        return addressReg;
    }

    /**
     * A plain int, not an enum type, and 0 when it was never set.
     */
    public int getAppTypeAndEnum() {
        return appTypeAndEnum;
    }

    public String getExEnRegOne() {
        return exEnRegOne;
    }

    public String getExEnRegTwo() {
        return exEnRegTwo;
    }

    public String getExStRegOne() {
        return exStRegOne;
    }

    public String getExStRegTwo() {
        return exStRegTwo;
    }

    public List<String> getIllegalRegOne() {
        return illegalRegOne;
    }

    public List<String> getIllegalRegThree() {
        return illegalRegThree;
    }

    public List<String> getIllegalRegTwo() {
        return illegalRegTwo;
    }

    public List<String> getNameReg() {
        return nameReg;
    }

    /**
     * Returns the PageAndReasonSteps objects in the order of the list given to the setter, without
     * copying the list.
     */
    public List<PageAndReasonSteps> getPageAndReasonSteps() {
        return pageAndReasonSteps;
    }

    public String getSamePackage() {
        return samePackage;
    }

    public List<Integer> getSpecialModuleIds() {
        return specialModuleIds;
    }

    public void setAddressReg(List<String> addressReg) {
        this.addressReg = addressReg;
    }

    public void setAppTypeAndEnum(int appTypeAndEnum) {
        this.appTypeAndEnum = appTypeAndEnum;
    }

    public void setExEnRegOne(String exEnRegOne) {
        this.exEnRegOne = exEnRegOne;
    }

    public void setExEnRegTwo(String exEnRegTwo) {
        this.exEnRegTwo = exEnRegTwo;
    }

    public void setExStRegOne(String exStRegOne) {
        this.exStRegOne = exStRegOne;
    }

    public void setExStRegTwo(String exStRegTwo) {
        this.exStRegTwo = exStRegTwo;
    }

    public void setIllegalRegOne(List<String> illegalRegOne) {
        this.illegalRegOne = illegalRegOne;
    }

    public void setIllegalRegThree(List<String> illegalRegThree) {
        this.illegalRegThree = illegalRegThree;
    }

    public void setIllegalRegTwo(List<String> illegalRegTwo) {
        this.illegalRegTwo = illegalRegTwo;
    }

    public void setNameReg(List<String> nameReg) {
        this.nameReg = nameReg;
    }

    public void setPageAndReasonSteps(List<PageAndReasonSteps> pageAndReasonSteps) {
        this.pageAndReasonSteps = pageAndReasonSteps;
    }

    public void setSamePackage(String samePackage) {
        this.samePackage = samePackage;
    }

    public void setSpecialModuleIds(List<Integer> specialModuleIds) {
        this.specialModuleIds = specialModuleIds;
    }
}
