package com.huawei.draleria.mobile.bluetooth.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 需要持久化记录的蓝牙信息，通过Room框架持久化
 *
 */
@Entity(tableName = "REMIND_INFO_ENTITY")
public class RemindInfoEntity {
    /**
     * mId is a boxed Long that every constructor leaves null; Room's autoGenerate treats null as
     * unset and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long mId;

    @ColumnInfo(name = "device_name")
    private String mDeviceName;

    @ColumnInfo(name = "mac_address")
    private String mMacAddress;

    @NonNull
    @ColumnInfo(name = "last_remind_time")
    private long mLastRemindTime;

    @NonNull
    @ColumnInfo(name = "refused_times")
    private int mRefusedTimes;

    @NonNull
    @ColumnInfo(name = "is_never_remind")
    private boolean mIsNeverRemind;

    @NonNull
    @ColumnInfo(name = "is_in_whitelist")
    private boolean mIsInWhiteList;

    @NonNull
    @ColumnInfo(name = "is_in_blacklist")
    private boolean mIsInBlackList;

    @ColumnInfo(name = "device_class")
    private String mDeviceClass;

    @ColumnInfo(name = "mac_iv")
    private String mMacIv;

    /**
     * Room 持久化要求
     */
    public RemindInfoEntity() {
        // Strings start empty rather than null, time and count start at 0, and all three flags
        // start false.
        this("", "", 0L, 0, false, false, false, "", "");
    }

    @Ignore
    public RemindInfoEntity(RemindInfoEntity remindInfoEntity) {
        this(remindInfoEntity.getDeviceName(), remindInfoEntity.getMacAddress(), remindInfoEntity.getLastRemindTime(),
                remindInfoEntity.getRefusedTimes(), remindInfoEntity.isNeverRemind(), remindInfoEntity.isInWhiteList(),
                remindInfoEntity.isInBlackList(), remindInfoEntity.getDeviceClass(), remindInfoEntity.getMacIv());
    }

    /**
     * Parameters are positional; the three booleans follow the order never-remind, white list,
     * black list, and the compiler cannot catch a swap.
     */
    @Ignore
    public RemindInfoEntity(String deviceName, String macAddress, long lastRemindTime, int refusedTimes,
            boolean neverRemind, boolean inWhiteList, boolean inBlackList, String deviceClass, String macIv) {
        mDeviceName = deviceName;
        mMacAddress = macAddress;
        mLastRemindTime = lastRemindTime;
        mRefusedTimes = refusedTimes;
        mIsNeverRemind = neverRemind;
        mIsInWhiteList = inWhiteList;
        mIsInBlackList = inBlackList;
        mDeviceClass = deviceClass;
        mMacIv = macIv;
    }

    public String getDeviceClass() {
        return mDeviceClass;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public Long getId() {
        return mId;
    }

    public boolean isInBlackList() {
        return mIsInBlackList;
    }

    public boolean isInWhiteList() {
        return mIsInWhiteList;
    }

    public long getLastRemindTime() {
        return mLastRemindTime;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getMacIv() {
        return mMacIv;
    }

    public int getRefusedTimes() {
        return mRefusedTimes;
    }

    public boolean isNeverRemind() {
        return mIsNeverRemind;
    }

    public void setDeviceClass(String deviceClass) {
        mDeviceClass = deviceClass;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setIsInBlackList(boolean isInBlackList) {
        mIsInBlackList = isInBlackList;
    }

    public void setIsInWhiteList(boolean isInWhiteList) {
        mIsInWhiteList = isInWhiteList;
    }

    public void setIsNeverRemind(boolean isNeverRemind) {
        mIsNeverRemind = isNeverRemind;
    }

    public void setLastRemindTime(long lastRemindTime) {
        mLastRemindTime = lastRemindTime;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public void setMacIv(String macIv) {
        mMacIv = macIv;
    }

    public void setRefusedTimes(int refusedTimes) {
        mRefusedTimes = refusedTimes;
    }

    public static class Builder {
        /**
         * Holds the entity passed in, not a copy; build() returns that same reference, so
         * Builder(existing) edits the existing object directly.
         */
        private final RemindInfoEntity mRemindInfoEntity;

        public Builder() {
            this(new RemindInfoEntity());
        }

        public Builder(@NonNull RemindInfoEntity remindInfoEntity) {
            mRemindInfoEntity = remindInfoEntity;
        }

        public RemindInfoEntity build() {
            return mRemindInfoEntity;
        }

        /**
         * Like the other string methods, this ignores null or empty input. For example,
         * deviceClass("") leaves the previous class in place, so a string field cannot be cleared
         * through Builder.
         */
        public Builder deviceClass(String deviceClass) {
            if (!TextUtils.isEmpty(deviceClass)) {
                mRemindInfoEntity.setDeviceClass(deviceClass);
            }
            return this;
        }

        public Builder deviceName(String deviceName) {
            if (!TextUtils.isEmpty(deviceName)) {
                mRemindInfoEntity.setDeviceName(deviceName);
            }
            return this;
        }

        /**
         * The boolean and numeric methods always overwrite the field, unlike the string ones, and
         * no range is checked; a negative time or count is stored as given.
         */
        public Builder isInBlackNameList(boolean isInBlackList) {
            mRemindInfoEntity.setIsInBlackList(isInBlackList);
            return this;
        }

        public Builder isInWhiteNameList(boolean isInWhiteList) {
            mRemindInfoEntity.setIsInWhiteList(isInWhiteList);
            return this;
        }

        public Builder isNeverRemind(boolean isNeverRemind) {
            mRemindInfoEntity.setIsNeverRemind(isNeverRemind);
            return this;
        }

        public Builder lastRemindTime(long lastRemindTime) {
            mRemindInfoEntity.setLastRemindTime(lastRemindTime);
            return this;
        }

        public Builder macAddress(String macAddress) {
            if (!TextUtils.isEmpty(macAddress)) {
                mRemindInfoEntity.setMacAddress(macAddress);
            }
            return this;
        }

        public Builder macIv(String macIv) {
            if (!TextUtils.isEmpty(macIv)) {
                mRemindInfoEntity.setMacIv(macIv);
            }
            return this;
        }

        public Builder refusedTimes(int refusedTimes) {
            mRemindInfoEntity.setRefusedTimes(refusedTimes);
            return this;
        }
    }
}
