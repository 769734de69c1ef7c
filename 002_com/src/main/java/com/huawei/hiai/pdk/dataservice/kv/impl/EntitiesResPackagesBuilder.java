/*
 * Provides builders that assemble the parameters of local key-value calls and then produce table
 * operation objects. Every builder derives from AbsCommonBuilder, which fixes the args to "local"
 * and the default table name. The modify builders extend CommonModifyBuilder and produce an
 * EntitiesResPackagesModifyOperation; the query builder extends CommonQueryBuilder and produces a
 * query operation. In each case build() hands getBuilder().build() to the operation's constructor.
 * Each concrete builder supplies its method name through the setMethod hook and fills mKeys, the
 * calling metadata and the values through its fluent setters. The two support-mobile builders also
 * override setDataType to switch tables.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

import java.util.Optional;

/**
 * Builder,用于构造entities respackages 表操作对象
 */
public class EntitiesResPackagesBuilder {

    /**
     * local修改builder基类，将共同部分的处理逻辑在此处处理
     */
    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        /**
         * 提供给其子类的钩子接口,未设置时将默认参数res_id, domain设置为""
         * 因此，如果某个子类中有数据格式的参数依赖该默认参数值，在其setDataType中执行该方法
         */
        protected void setDefaultKeys() {
            // Only absent keys get the "" default, so a res_id set earlier is never overwritten.
            if (!mKeys.containsKey("res_id")) {
                mKeys.put("res_id", "");
            }

            // Ensures that later reads of domain never return null. Concatenating a null would
            // produce the text "null".
            if (!mKeys.containsKey("domain")) {
                mKeys.put("domain", "");
            }
        }

        /**
         * 创建表操作对象
         * @return 表操作对象
         */
        public EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation build() {
            // 利用父类方法传递接口参数
            InterfaceCallImpl interfaceCall = getBuilder().build();
            // 创建表操作对象
            return new EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation(interfaceCall);
        }
    }

    /**
     * local查询builder基类，将共同部分的处理逻辑在此处处理
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * 创建表操作对象
         * @return 表操作对象
         */
        public EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation build() {
            // 利用父类方法传递接口参数
            InterfaceCallImpl interfaceCall = getBuilder().build();
            // 创建表操作对象
            return new EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation(interfaceCall);
        }
    }

    /**
     * 各种操作builder的抽象父类，负责部分参数的设置，如args,dataType，这些参数在很大程度代表了操作的类型
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        /**
         * Every builder in this file sends "local" as args, because none of them overrides
         * setArgs.
         */
        @Override
        protected void setArgs() {
            // 本地操作使用local
            mArgs = "local";
        }

        /**
         * This is the table for every builder that does not override the hook. Only the two
         * support-mobile builders replace it.
         */
        @Override
        protected void setDataType() {
            // 默认操作t_entities_res_datas表
            mDataType = "t_entities_res_datas";
        }
    }

    /* 以下各类为local不同的操作builder，使用builder模式进行参数组装*/

    /**
     * 向t_entities_res_datas表更新数据的builder
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        /**
         * Update and register share this method name, so those two builders send the same call and
         * differ only in their class name.
         */
        @Override
        protected void setMethod() {
            // local表更新接口
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setResId(String resId) {
            // mKeys is keyed by name, so calling this again replaces the earlier res_id.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置某个domain的数据
         *
         * @param domain domain
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setDomain(String domain) {
            // Stored under the key "domain". A later call replaces the earlier value.
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return 本builder
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            // The uid goes into the metadata builder, not into mKeys, so it is not one of the row
            // keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置存入表中的具体数据
         *
         * @param value       具体数据
         * @param dataVersion 数据版本号
         * @return 本builder
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // The value and its version are set together, so a value is always stored along with
            // its version.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }
    }

    /**
     * 向t_entities_res_datas表注册数据的builder
     */
    public static class LocalRegisterBuilder extends CommonModifyBuilder {
        /**
         * Register uses the same update method as LocalUpdateBuilder, with the same keys and value
         * setters.
         */
        @Override
        protected void setMethod() {
            // local表更新接口
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalRegisterBuilder
         */
        public LocalRegisterBuilder setResId(String resId) {
            // Replaces any res_id set before.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置某个domain的数据
         *
         * @param domain domain
         * @return 本builder
         */
        public LocalRegisterBuilder setDomain(String domain) {
            // Replaces any domain set before.
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return 本builder
         */
        public LocalRegisterBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置存入表中的具体数据
         *
         * @param value       具体数据
         * @param dataVersion 数据版本号
         * @return 本builder
         */
        public LocalRegisterBuilder setValue(String value, int dataVersion) {
            // Sets both fields of mIdsDataValues in one step.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }
    }

    /**
     * 从t_entities_res_datas表中删除数据的builder
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        /**
         * This builder never puts domain into mKeys, and it does not call setDefaultKeys, so the
         * delete carries only the keys that were set explicitly.
         */
        @Override
        protected void setMethod() {
            // local表删除接口
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setResId(String resId) {
            // Replaces any res_id set before.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return Builder
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * 从t_entities_res_datas表中注销数据的builder
     */
    public static class LocalUnRegisterBuilder extends CommonModifyBuilder {
        /**
         * Unregister sends the same delete method as LocalDeleteBuilder, with the same setters.
         */
        @Override
        protected void setMethod() {
            // local表删除接口
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalUnRegisterBuilder
         */
        public LocalUnRegisterBuilder setResId(String resId) {
            // Replaces any res_id set before.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return Builder
         */
        public LocalUnRegisterBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * 从t_entities_res_datas表中查询数据的builder
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        /**
         * The method name is the only thing that marks this builder as a query; the table and args
         * come from AbsCommonBuilder.
         */
        @Override
        protected void setMethod() {
            // local表查询接口
            mMethod = "ids_kv_local_query";
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setResId(String resId) {
            // Replaces any res_id set before.
            mKeys.put("res_id", resId);
            return this;
        }


        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return Builder
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * 向t_entities_support_mobile_download表注册数据的builder，value为"res_id&domain"
     */
    public static class LocalRegisterSupportMobileBuilder extends CommonModifyBuilder {
        /**
         * Registering support rows uses the update method, like LocalUpdateBuilder, but writes to
         * a different table.
         */
        @Override
        protected void setMethod() {
            // local表更新接口
            mMethod = "ids_kv_local_update";
        }

        /**
         * The stored value is composed from mKeys at the moment this hook runs, so res_id and
         * domain count only if they were put before then. For example, res_id "r1" with no domain
         * gives "r1&", and with neither key set the value is "&".
         */
        @Override
        protected void setDataType() {
            // 设置将要操作表的名字t_entities_support_mobile_download
            mDataType = "t_entities_support_mobile_download";
            // 设置默认的key的res_id在数据类型中的值是""，domain在数据类型中的值是""
            super.setDefaultKeys();
            // 设置value的值
            mIdsDataValues.setValue(mKeys.get("res_id") + "&" + mKeys.get("domain"));
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalRegisterSupportMobileBuilder
         */
        public LocalRegisterSupportMobileBuilder setResId(String resId) {
            // Feeds the "res_id" part of the composed value, provided it is set before setDataType
            // runs.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置某个domain的数据
         *
         * @param domain domain
         * @return LocalRegisterSupportMobileBuilder
         */
        public LocalRegisterSupportMobileBuilder setDomain(String domain) {
            // Feeds the part of the composed value after the "&".
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return 本builder
         */
        public LocalRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置调用客户端的包名 可能为空，表示不使用
         *
         * @param callingPackage 包名
         * @return 本builder
         */
        public LocalRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            // An empty Optional leaves the calling package unset. A null argument instead of
            // Optional.empty() throws NullPointerException here.
            if (!callingPackage.isPresent()) {
                return this;
            }
            // The package is recorded only when one is present.
            mIdsEntitiesMetadataBuilder.setCallingPackage(callingPackage.get());
            return this;
        }
    }

    /**
     * 从t_entities_support_mobile_download表中删除数据的builder
     */
    public static class LocalUnRegisterSupportMobileBuilder extends CommonModifyBuilder {
        /**
         * Removes a row from the support-mobile table through the delete method.
         */
        @Override
        protected void setMethod() {
            // local表删除接口
            mMethod = "ids_kv_local_delete";
        }

        /**
         * No value is composed here. The defaults only make sure that both res_id and domain are
         * present among the keys of the delete.
         */
        @Override
        protected void setDataType() {
            // 设置将要操作表的名字t_entities_support_mobile_download
            mDataType = "t_entities_support_mobile_download";
            // 设置默认的key的res_id在数据类型中的值是""，domain在数据类型中的值是""
            super.setDefaultKeys();
        }

        /**
         * 设置某个resId的数据
         *
         * @param resId resId
         * @return LocalUnRegisterSupportMobileBuilder
         */
        public LocalUnRegisterSupportMobileBuilder setResId(String resId) {
            // Replaces any res_id set before; if never called, the default "" applies.
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置某个domain的数据
         *
         * @param domain domain
         * @return LocalUnRegisterSupportMobileBuilder
         */
        public LocalUnRegisterSupportMobileBuilder setDomain(String domain) {
            // Replaces any domain set before; if never called, the default "" applies.
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置调用客户端的uid
         *
         * @param callingUid uid
         * @return 本builder
         */
        public LocalUnRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            // Stored in the calling metadata, separately from the row keys.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置调用客户端的包名 可能为空，表示不使用
         *
         * @param callingPackage 包名
         * @return 本builder
         */
        public LocalUnRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            // An empty Optional means no calling package is sent. A null argument throws
            // NullPointerException.
            if (!callingPackage.isPresent()) {
                return this;
            }
            // The package is recorded only when one is present.
            mIdsEntitiesMetadataBuilder.setCallingPackage(callingPackage.get());
            return this;
        }
    }
}
