package com.huawei.appgallery.agd.internal.framework.ipc.transport.data;

import android.os.Parcelable;

import com.huawei.appgallery.agd.internal.support.parcelable.AutoParcelable;

/**
 * A default IPC response.
 */
public class DefaultIPCResponse extends BaseIPCResponse {

    /**
     * The CREATOR instance of the {@link android.os.Parcelable Interface} creation tool, which is used to implement
     * object deserialization in an AIDL interface.
     */
    public static final Parcelable.Creator<DefaultIPCResponse> CREATOR = new AutoParcelable.a_2<>(DefaultIPCResponse.class);
}
