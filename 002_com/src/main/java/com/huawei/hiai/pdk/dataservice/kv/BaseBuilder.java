package com.huawei.hiai.pdk.dataservice.kv;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;

/**
 * The state that every key-value builder fills: the method and args of the call, the callback of
 * cloud calls, and the metadata, controls and value sent with it.
 */
public abstract class BaseBuilder {
    protected String mMethod;

    protected String mArgs;

    protected IDataServiceCallback.Stub mCallback;

    protected IdsEntitiesMetadata.Builder mIdsEntitiesMetadataBuilder = new IdsEntitiesMetadata.Builder();

    protected IdsControls.Builder mIdsControlsBuilder = new IdsControls.Builder();

    protected IdsMainData.IdsDataValues mIdsDataValues = new IdsMainData.IdsDataValues();

    protected BaseBuilder() {
    }
}
