/*
 * Builds local query, update and delete requests for the "t_entities_device_install_app_datas"
 * data type. AbsCommonBuilder fixes the data type and the "local" scope for all three builders,
 * and the query and modify parents decide which operation build() returns. Each public builder
 * sets its method name and collects an "app_name" key, a calling uid and, for update, a value with
 * a data version.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

public class EntitiesDevInstalledAppsBuilder {
    /**
     * Shared by both branches, so every builder in this file is local; there is no cloud variant
     * here.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            mDataType = "t_entities_device_install_app_datas";
        }

        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    private static abstract class CommonQueryBuilder extends AbsCommonBuilder {
        private CommonQueryBuilder() {
            super();
        }

        /**
         * Returns a query operation that yields the raw data values from the base call.
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation build() {
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation(getBuilder().build());
        }
    }

    private static abstract class CommonModifyBuilder extends AbsCommonBuilder {

        private CommonModifyBuilder() {
            super();
        }

        /**
         * Returns a modify operation whose execute gives the int result of the base call.
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation build() {
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation(getBuilder().build());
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
         * The app name is the only key entry this builder can add.
         */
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

        public LocalUpdateBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }


        /**
         * Payload and its data version are stored together in the inherited mIdsDataValues.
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
     * Removal request keyed by app name; it has no setValue.
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder() {
            super();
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
