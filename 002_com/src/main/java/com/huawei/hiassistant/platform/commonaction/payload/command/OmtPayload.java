package com.huawei.hiassistant.platform.commonaction.payload.command;

import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;
import com.huawei.hiassistant.platform.base.bean.OmtClientStatus;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * Omt command: its type (queryOmt, needOmt, visibleOmt), the awareness data asked for, either as the
 * list awarenessParamsV2 or as the older comma-separated ids awarenessParams, the source passed on
 * with them (pengineParams), and the client status flags. The field names are the JSON keys Gson
 * reads; unset values stay null.
 */
public class OmtPayload extends Payload {
    private String type;

    private String awarenessParams;

    private List<AwarenessReqParam> awarenessParamsV2;

    private String pengineParams;

    private List<OmtClientStatus> clientStatus;

    public String getType() {
        return type;
    }

    public String getAwarenessParams() {
        return awarenessParams;
    }

    public List<AwarenessReqParam> getAwarenessParamsV2() {
        return awarenessParamsV2;
    }

    public String getPengineParams() {
        return pengineParams;
    }

    public List<OmtClientStatus> getClientStatus() {
        return clientStatus;
    }
}
