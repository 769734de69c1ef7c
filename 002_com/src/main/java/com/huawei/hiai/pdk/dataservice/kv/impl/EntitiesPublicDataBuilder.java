/*
 * Builds a cloud query request for the "t_entities_public_data" data type. getInterfaceCallImpl
 * first lets the subclass fill in method and scope, then packs the namespace list and data values
 * into an IdsMainData and passes it, with the metadata, controls, callback and method, to an
 * InterfaceCallImpl.Builder. CloudQueryBuilder collects namespaces, calling uid, request id and
 * callback through chained setters, and build() wraps the finished call in a query operation.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

import java.util.ArrayList;
import java.util.UUID;

public class EntitiesPublicDataBuilder {
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Starts as an empty list, so a query built without setNameSpaces sends an empty namespace
         * list.
         */
        protected ArrayList<IdsMainData.PublicDataNameSpace> mPublicDataNameSpaces = new ArrayList<>();

        protected abstract void setMethod();

        protected abstract void setArgs();

        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // setMethod and setArgs must run before the builder below reads mArgs and mMethod;
            // without them those fields would keep whatever they held before.
            setMethod();
            setArgs();
            IdsMainData idsMainData = new IdsMainData();
            idsMainData.setDataType("t_entities_public_data");
            idsMainData.setPublicDataNameSpaces(mPublicDataNameSpaces);
            idsMainData.setIdsDataValues(mIdsDataValues);
            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
            builder.setArgs(mArgs).setIdsMainData(idsMainData).setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder.build())
                    .setDataServiceCallback(mCallback).setMethod(mMethod)
                    .setIdsControls(mIdsControlsBuilder.build());
            return builder;
        }
    }

    private static abstract class AbsCommonQueryBuilder extends AbsCommonBuilder {
        @Override
        protected void setArgs() {
            mArgs = "cloud";
        }

        private AbsCommonQueryBuilder() {
            super();
        }

        public EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation build() {
            return new EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation(getInterfaceCallImpl().build());
        }
    }

    public static class CloudQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_query";
        }

        public CloudQueryBuilder() {
            super();
        }

        /**
         * Keeps the caller's list object itself in place of the default list; it is not copied
         * here.
         */
        public CloudQueryBuilder setNameSpaces(ArrayList<IdsMainData.PublicDataNameSpace> nameSpaces) {
            mPublicDataNameSpaces = nameSpaces;
            return this;
        }

        public CloudQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudQueryBuilder setRequestId(String requestId) {
            // A null or empty request id is replaced by a random UUID string, so a request built
            // through this setter always carries an id; for example, setRequestId("") stores a
            // fresh 36-character UUID.
            if (TextUtils.isEmpty(requestId)) {
                requestId = UUID.randomUUID().toString();
            }
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        public CloudQueryBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }
    }
}
