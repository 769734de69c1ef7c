package com.huawei.hiassistant.platform.base.bean.recognize;

import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;

/**
 * A directive of a recognize result that runs on another device: its header and the request
 * that goes there.
 */
public class RemoteDirectives {
    private Header header;

    private RemoteRequest payload;

    public Header getHeader() {
        return header;
    }

    public RemoteRequest getPayload() {
        return payload;
    }
}
