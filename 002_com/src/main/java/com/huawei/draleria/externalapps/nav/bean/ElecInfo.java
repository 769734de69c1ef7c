/*
 * Turns a navigation Bundle into an immutable speed-camera record. Builder.parseBundle reads the
 * first entry of the "electronicEyeInfoList" parcelable list into the builder's fields, then
 * build() copies them into a new ElecInfo through the package-level static setters. The private
 * constructor forces all creation through the Builder. Type maps the integer "type" code from the
 * bundle to an enum constant.
 */
package com.huawei.draleria.externalapps.nav.bean;

import android.os.Bundle;


import java.util.List;
import app.util3.BundleUtils2;

public class ElecInfo {
    /**
     * A value of -1 marks a distance or speed that was never set; the Builder starts from the same
     * defaults.
     */
    private int distance = -1;
    private Type type;
    private String unit = "";
    private String details = "";
    private int limitSpeed = -1;
    private String limitSpeedUnit = "";

    public enum Type {
        VELOCITY_MEASURE(0),
        RUN_A_RED_LIGHT(1),
        EMERGENCY_LANE(2),
        BUS_LANE(3),
        BICYCLE_LANE(4),
        BREAK_RULES(5),
        SUPERVISORY_CONTROL(6);

        private int mValue;

        private Type(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * This is a linear search over values(). An unknown code such as 9 falls back to
         * VELOCITY_MEASURE, so the result is never null.
         */
        public static Type getEnum(int value) {
            for (Type type : values()) {
                if (value == type.getValue()) {
                    return type;
                }
            }
            return VELOCITY_MEASURE;
        }
    }

    private ElecInfo() {
    }

    public String getDetails() {
        return this.details;
    }

    public int getDistance() {
        return this.distance;
    }

    public String getUnit() {
        return this.unit;
    }

    public int getLimitSpeed() {
        return this.limitSpeed;
    }

    /**
     * This is null when the builder was built without parsing a non-empty camera list.
     */
    public Type getType() {
        return this.type;
    }

    public static class Builder {
        private int distance = -1;
        private String details = "";
        private String unit = "";
        private int limitSpeed = -1;
        private String limitSpeedUnit = "";
        private Type type;

        /**
         * Only entry 0 of the list is read. If the list is null or empty, every field keeps its
         * default and type stays null. Returns this so build() can be chained.
         */
        public Builder parseBundle(Bundle bundle) {
            List<Bundle> electronicEyeInfo = BundleUtils2.getParcelableArrayList(bundle, "electronicEyeInfoList");
            if (!(electronicEyeInfo == null || electronicEyeInfo.size() == 0)) {
                this.type = Type.getEnum(BundleUtils2.getInt(electronicEyeInfo.get(0), "type"));
                this.distance = BundleUtils2.getInt(electronicEyeInfo.get(0), "distance");
                this.details = BundleUtils2.getString(electronicEyeInfo.get(0), "details");
                this.unit = BundleUtils2.getString(electronicEyeInfo.get(0), "unit");
                this.limitSpeed = BundleUtils2.getInt(electronicEyeInfo.get(0), "limitSpeed");
                this.limitSpeedUnit = BundleUtils2.getString(electronicEyeInfo.get(0), "limitSpeedUnit");
                // No speed limit on the camera entry: fall back to the "rate" bundle
                if (this.limitSpeed < 0) {
                    // For example, an entry with limitSpeed -1 takes both the value and the unit
                    // from "rate"/"limitRate". A limit of 0 is kept as is.
                    Bundle speedInfo = BundleUtils2.getBundle(bundle, "rate");
                    this.limitSpeed = BundleUtils2.getInt(speedInfo, "limitRate");
                    this.limitSpeedUnit = BundleUtils2.getString(speedInfo, "unit");
                }
            }
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several records with the
         * same values.
         */
        public ElecInfo build() {
            ElecInfo elecInfo = new ElecInfo();
            ElecInfo.setType(elecInfo, this.type);
            ElecInfo.setDistance(elecInfo, this.distance);
            ElecInfo.setUnit(elecInfo, this.unit);
            ElecInfo.setDetails(elecInfo, this.details);
            ElecInfo.setLimitSpeed(elecInfo, this.limitSpeed);
            ElecInfo.setLimitSpeedUnit(elecInfo, this.limitSpeedUnit);
            return elecInfo;
        }
    }

    /**
     * These setters are static and package-private and take their target as an argument, so they
     * can write the private fields of the instance that build() creates.
     */
    static void setDetails(ElecInfo cameraInfo, String details) {
        cameraInfo.details = details;
    }

    static void setDistance(ElecInfo cameraInfo, int distance) {
        cameraInfo.distance = distance;
    }

    static void setUnit(ElecInfo cameraInfo, String unit) {
        cameraInfo.unit = unit;
    }

    static void setLimitSpeed(ElecInfo cameraInfo, int limitSpeed) {
        cameraInfo.limitSpeed = limitSpeed;
    }

    static void setLimitSpeedUnit(ElecInfo cameraInfo, String limitSpeedUnit) {
        cameraInfo.limitSpeedUnit = limitSpeedUnit;
    }

    static void setType(ElecInfo cameraInfo, Type type) {
        cameraInfo.type = type;
    }
}
