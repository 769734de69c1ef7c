/*
 * Wraps the outcome of collecting visible-control information: an error code, a message and, once
 * controls are supplied, a VisibleInfoBean built from them.
 */
package com.huawei.voice.cs.bean;

import com.huawei.voice.cs.viewclick.ViewInfo;

import java.util.List;

/**
 * 识别控件点击结果
 */

public class VisibleInfoResultBean {

    private int errorCode;

    private String errorMsg;

    private VisibleInfoBean result;

    /**
     * 构造方法
     * @param errorCode 错误码
     */
    public VisibleInfoResultBean(int errorCode) {
        // Codes 0, 1 and 2 get fixed messages; any other code, such as 5 or -1, keeps the generic
        // run-error message.
        String errorMsgStr = "fetchVisible info run error";
        if (errorCode == 0) {
            errorMsgStr = "Get success";
        }
        if (errorCode == 1) {
            errorMsgStr = "Get null , as componentName is null";
        }
        if (errorCode == 2) {
            errorMsgStr = "Get text timeout";
        }
        this.errorCode = errorCode;
        this.errorMsg = errorMsgStr;
    }

    public VisibleInfoResultBean(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @return 返回当前视图信息
     */
    public VisibleInfoBean getVisibleInfo() {
        // Stays null until setVisibleInfo receives a non-empty list.
        return result;
    }

    private void setResult(List<ViewInfo> viewInfoList) {
        // The first control's id becomes the focus id and the mode is fixed to contentSensor.
        // get(0) relies on the empty-list check in setVisibleInfo.
        result = new VisibleInfoBean(viewInfoList.get(0).getId(), "contentSensor");
        result.setVisibleInfo(viewInfoList);
    }

    /**
     * 设置结果信息
     * @param viewInfoList 视图信息
     */
    public void setVisibleInfo(List<ViewInfo> viewInfoList) {
        if (viewInfoList == null || viewInfoList.size() == 0) {
            return;
        }
        setResult(viewInfoList);
    }
}
