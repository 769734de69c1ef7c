/*
 * Builds local query, update and delete requests for the "t_entities_device_support_app_datas"
 * data type. AbsCommonBuilder fixes the data type and the "local" scope, and CommonQueryBuilder
 * and CommonModifyBuilder choose which operation build() returns. Each public builder names its
 * method and fills "device_type" and "app_name" key entries and a calling uid, and the update
 * builder also takes a value with its data version.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

public class EntitiesDevSupportedAppsBuilder {
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            mDataType = "t_entities_device_support_app_datas";
        }

        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    /**
     * The private constructor limits subclasses to builders nested in this file.
     */
    private static abstract class CommonQueryBuilder extends AbsCommonBuilder {
        private CommonQueryBuilder() {
            super();
        }

        /**
         * The returned operation parses each stored value from JSON into typed objects, unlike the
         * installed-apps query, which returns raw values.
         */
        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation build() {
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation(getBuilder().build());
        }
    }

    private static abstract class CommonModifyBuilder extends AbsCommonBuilder {

        private CommonModifyBuilder() {
            super();
        }

        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation build() {
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation(getBuilder().build());
        }
    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }


        public LocalQueryBuilder() {
            super();
        }

        /**
         * One of the two key entries this builder can add, next to "app_name".
         */
        public LocalQueryBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalQueryBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }


        public LocalUpdateBuilder() {
            super();
        }

        public LocalUpdateBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalUpdateBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        /**
         * Value and data version go together into mIdsDataValues; the query side parses this value
         * with Gson, so a value meant to be read back by the typed query must be JSON that fits
         * DevSupportedAppOperateValue.
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }


    /**
     * Removal request with the same key setters as the update builder and no payload setter.
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder() {
            super();
        }

        public LocalDeleteBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalDeleteBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }
}
