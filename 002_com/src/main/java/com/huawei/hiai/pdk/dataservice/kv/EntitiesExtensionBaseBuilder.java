package com.huawei.hiai.pdk.dataservice.kv;

import com.huawei.hiai.pdk.dataservice.IdsMainData;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the builders of tables whose records are addressed by a key map (mKeys) under a data
 * type, instead of fixed key fields.
 */
public abstract class EntitiesExtensionBaseBuilder extends BaseBuilder {
    protected String mDataType;

    protected Map<String, String> mKeys = new HashMap<>();

    protected abstract void setDataType();

    protected abstract void setArgs();

    protected abstract void setMethod();

    /**
     * Runs the three hooks first, since they fill mDataType, mArgs and mMethod (and setDataType may
     * add default keys), then puts the current state into a call builder.
     *
     * @return the call builder
     */
    protected InterfaceCallImpl.Builder getBuilder() {
        setDataType();
        setArgs();
        setMethod();
        IdsMainData idsMainData = new IdsMainData();
        idsMainData.setDataType(mDataType);
        idsMainData.setKeys(new HashMap<>(mKeys));
        idsMainData.setIdsDataValues(mIdsDataValues);
        InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
        builder.setArgs(mArgs)
                .setIdsMainData(idsMainData)
                .setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder.build())
                .setDataServiceCallback(mCallback)
                .setMethod(mMethod)
                .setIdsControls(mIdsControlsBuilder.build());
        return builder;
    }
}
