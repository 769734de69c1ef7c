/*
 * Holds one contact's data for voice features: display name, structured name parts, a primary
 * number and its type, lists of all numbers and per-number detail maps, contact ids, a sub id for
 * one-step dialing, a call-log time and an emergency flag. Every field is reached through a plain
 * getter and setter that does no checking or copying, so lists and maps are shared with the
 * caller. clone gives a shallow copy.
 */
package com.huawei.deviceai.bean;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * 联系人实体类.
 *
 */
public class VoiceContact implements Cloneable {
    /**
     * 联系人序号索引.
     */
    private int mIndex;

    /**
     * 联系人姓名.
     */
    private String mName;

    /**
     * 联系人结构化名字.
     */
    private StructureName structureName;

    /**
     * 联系人电话号码.
     */
    private String mNumber;

    /**
     * 联系人电话号码列表.
     */
    private List<Map<String, String>> numberInfoList;

    /**
     * 联系人id.
     */
    private String mContactId = "";

    /**
     * 联系人rawContactId.
     */
    private String mRowContactId = "";

    /**
     * 调用快捷拨号所需的subId.
     */
    private int mOneStepSubId = -1;

    /**
     * 联系人电话类型.
     */
    private String mNumType;

    /**
     * 联系人电话列表.
     */
    private List<String> mAllNumber;

    /**
     * 联系人通话记录时间.
     */
    private long mCallLogTime;

    /**
     * 是否紧急号码.
     */
    private boolean mIsEmergency;

    /**
     * Object.clone copies the fields one by one, so the copy shares the same StructureName, number
     * list and info maps with the original; changing those objects through one contact shows up in
     * the other.
     */
    @NonNull
    @Override
    protected VoiceContact clone() throws CloneNotSupportedException {
        Object copy = super.clone();
        return copy instanceof VoiceContact ? ((VoiceContact) copy) : (new VoiceContact());
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this contact's list.
     */
    public List<String> getAllNumber() {
        return mAllNumber;
    }

    /**
     * Stays 0 until a time is set; the same holds for mIndex, and isEmergency stays false until
     * set.
     */
    public long getCallLogTime() {
        return mCallLogTime;
    }

    /**
     * Starts as an empty string rather than null, as does the raw contact id, so callers see ""
     * until a setter runs.
     */
    public String getContactId() {
        return mContactId;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public String getNumType() {
        return mNumType;
    }

    public String getNumber() {
        return mNumber;
    }

    public List<Map<String, String>> getNumberInfoList() {
        return numberInfoList;
    }

    /**
     * Stays -1 until setOneStepSubId stores a value.
     */
    public int getOneStepSubId() {
        return mOneStepSubId;
    }

    public String getRowContactId() {
        return mRowContactId;
    }

    public StructureName getStructureName() {
        return structureName;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it also change this
     * contact.
     */
    public void setAllNumber(List<String> allNumber) {
        mAllNumber = allNumber;
    }

    public void setCallLogTime(long callLogTime) {
        mCallLogTime = callLogTime;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public void setEmergency(boolean emergency) {
        mIsEmergency = emergency;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumType(String numType) {
        mNumType = numType;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public void setNumberInfoList(List<Map<String, String>> numberInfoList) {
        this.numberInfoList = numberInfoList;
    }

    /**
     * Unlike the other setters this one is final, so a subclass cannot override how the sub id is
     * stored.
     */
    public final void setOneStepSubId(int oneStepSubId) {
        mOneStepSubId = oneStepSubId;
    }

    public void setRowContactId(String rowContactId) {
        mRowContactId = rowContactId;
    }

    public void setStructureName(StructureName structureName) {
        this.structureName = structureName;
    }

    /**
     * 联系人名字
     */
    public static class StructureName {
        /**
         * Each of the five name parts stays null until set; the class does not join or check them.
         */
        private String familyName;
        private String givenName;
        private String middleName;
        private String prefix;
        private String suffix;

        public String getFamilyName() {
            return familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public void setGivenName(String givenName) {
            this.givenName = givenName;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }
}
