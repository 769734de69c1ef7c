/*
 * Carries a request's selected columns, ordering, paging and condition lists, and can be sent
 * through an Android Parcel. Builders fill it through the setters, and the Parcel constructor
 * restores the fields in exactly the order writeToParcel writes them.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * bean: 数据库操作筛选条件
 */
public class SearchCriteria implements Parcelable {
    public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel source) {
            return new SearchCriteria(source);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };
    private List<String> mSelectColumn;
    private String mOrderBy;
    private String mDescBy;
    private List<RelationInfo> mRelationInfoList;
    private List<Boolean> mAndList;
    /**
     * Limit and start row default to 0 when they are not set.
     */
    private int mLimit;
    private int mStartRow;

    public SearchCriteria() {
        mLimit = 0;
        mStartRow = 0;
    }

    /**
     * Must read in the same sequence as writeToParcel, so a new field has to be added at the same
     * position in both methods.
     */
    protected SearchCriteria(Parcel in) {
        this.mSelectColumn = in.createStringArrayList();
        this.mOrderBy = in.readString();
        this.mDescBy = in.readString();
        // The class loader lets the RelationInfo elements, which are Parcelable, be recreated; the
        // second list holds Boolean flags.
        this.mRelationInfoList = in.readArrayList(getClass().getClassLoader());
        this.mAndList = in.readArrayList(getClass().getClassLoader());
        this.mLimit = in.readInt();
        this.mStartRow = in.readInt();
    }

    public void setSelectColumn(List<String> selectColumn) {
        this.mSelectColumn = selectColumn;
    }

    public void setOrderBy(String orderBy) {
        this.mOrderBy = orderBy;
    }

    public void setDescBy(String descBy) {
        this.mDescBy = descBy;
    }

    /**
     * Keeps the given list reference, so whoever still holds the list sees, and can make, later
     * changes.
     */
    public void setRelationInfoList(List<RelationInfo> relationInfoList) {
        this.mRelationInfoList = relationInfoList;
    }

    public void setAndList(List<Boolean> andList) {
        this.mAndList = andList;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    public void setStartRow(int startRow) {
        this.mStartRow = startRow;
    }

    public List<String> getSelectColumn() {
        return mSelectColumn;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public String getDescBy() {
        return mDescBy;
    }

    public List<RelationInfo> getRelationInfoList() {
        return mRelationInfoList;
    }

    public List<Boolean> getAndList() {
        return mAndList;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getStartRow() {
        return mStartRow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list is written with a length prefix, so a null list is read back as null rather
        // than as an empty list.
        dest.writeStringList(this.mSelectColumn);
        dest.writeString(this.mOrderBy);
        dest.writeString(this.mDescBy);
        dest.writeList(this.mRelationInfoList);
        dest.writeList(this.mAndList);
        dest.writeInt(this.mLimit);
        dest.writeInt(this.mStartRow);
    }
}
