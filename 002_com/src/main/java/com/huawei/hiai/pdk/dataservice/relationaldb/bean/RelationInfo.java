/*
 * Holds one comparison condition (a column name, a value and a relation keyword such as "equal" or
 * "less") that can be sent through an Android Parcel.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * bean: 数据库中关系对象
 */
public class RelationInfo implements Parcelable {
    public static final Parcelable.Creator<RelationInfo> CREATOR = new Parcelable.Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in);
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };
    private String mFieldName;
    private Object mValue;
    private String mRelation;

    public RelationInfo(String fieldName, Object value, String relation) {
        this.mFieldName = fieldName;
        this.mValue = value;
        this.mRelation = relation;
    }

    protected RelationInfo(Parcel in){
        this.mFieldName = in.readString();
        // Reads back in the order writeToParcel writes: name, value, relation. Passing this
        // class's loader lets readValue rebuild Parcelable values.
        this.mValue = in.readValue(getClass().getClassLoader());
        this.mRelation = in.readString();
    }

    public String getFieldName() {
        return mFieldName;
    }

    public Object getValue() {
        return mValue;
    }

    public String getRelation() {
        return mRelation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFieldName);
        // The value goes through Parcel.writeValue, so it must be a type that method supports, or
        // the write fails at runtime.
        dest.writeValue(this.mValue);
        dest.writeString(this.mRelation);
    }
}
