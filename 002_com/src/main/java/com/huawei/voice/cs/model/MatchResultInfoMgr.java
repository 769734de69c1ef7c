/*
 * Converts between match results and the JSON used for control operations. getMatchResultBeanStr
 * copies a MatchResultBean into a VisibleOperateResultBean, turns the numeric order type and match
 * mode into strings, and serializes the bean with Gson. getOrderType maps an action string back to
 * its number, and the two parse methods read JSON back into VisibleOperateResultBean. Every method
 * is static and keeps no state.
 */
package com.huawei.voice.cs.model;

import android.content.ComponentName;

import com.google.gson.Gson;
import com.huawei.voice.cs.bean.VisibleOperateResultBean;
import com.huawei.voice.cs.constant.MatchModeConstant;
import com.huawei.voice.match.bean.MatchResultBean;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.a_2;

/**
 * 用于处理 匹配结果
 *
 */
public class MatchResultInfoMgr {
    private static final String TAG = "MatchResultInfoMgr";

    /**
     * 从匹配结果BEAN中获取JsonString
     *
     * @param matchResultBean 控件匹配信息
     * @param matchMode       匹配模式
     * @param componentName   组件名
     * @return json字符串
     */
    public static String getMatchResultBeanStr(MatchResultBean matchResultBean, int matchMode,
            ComponentName componentName) {
        // A null result still produces JSON: Gson drops null fields by default and the int
        // defaults to 0, so the empty bean becomes {errorCode:0}.
        Gson gson = new Gson();
        VisibleOperateResultBean visibleOperateResultBean = new VisibleOperateResultBean();
        if (matchResultBean == null) {
            // 返回空对象
            return gson.toJson(visibleOperateResultBean);
        }
        visibleOperateResultBean.setErrorCode(matchResultBean.getResultType());
        visibleOperateResultBean.setErrorMsg(matchResultBean.getErrorText());
        visibleOperateResultBean.setFocusId(matchResultBean.getViewId());
        // 存储输出的虚拟命令
        visibleOperateResultBean.setCommand("voicecs.visible.operate");
        // Without a component name the package field stays null and is left out of the output.
        if (componentName != null) {
            visibleOperateResultBean.setForegroundPackageName(componentName.getPackageName());
        }
        VisibleOperateResultBean.OperateParams operateParams = new VisibleOperateResultBean.OperateParams();
        // The scene is always common and the command always voicecs.visible.operate, whatever the
        // match result holds.
        operateParams.setScene("common");
        operateParams.setAction(getActionStr(matchResultBean.getOrderType()));
        operateParams.setName(matchResultBean.getSuccessText());
        // A matchMode other than 1, 2 or 4 gives an empty mode string.
        operateParams.setMatchMode(getMatchModeStr(matchMode));
        operateParams.setRect(matchResultBean.getSuccessRect());
        visibleOperateResultBean.setParams(operateParams);
        return gson.toJson(visibleOperateResultBean);
    }

    /**
     * An unmatched type falls through getScrollActionStr and then getDraleRiaActionStr. If none
     * match, the result is "" and a warning is logged. getOrderType maps the same strings back to
     * 1–14, so keep both directions in step when adding an action.
     */
    private static String getActionStr(int orderType) {
        String actionStr;
        // This switch covers 1-3 and 9-14, getScrollActionStr covers 4-7, and getDraleRiaActionStr
        // covers 15-18. So 0, 8 and anything above 18 end as the empty string.
        switch (orderType) {
            case 1:
                actionStr = "click";
                break;
            case 2:
                actionStr = "backPress";
                break;
            case 3:
                actionStr = "homePress";
                break;

            case 10:
                actionStr = "NEXT_PAGE";
                break;
            case 9:
                actionStr = "LAST_PAGE";
                break;
            case 11:
                actionStr = "longClick";
                break;
            case 12:
                actionStr = "doubleClick";
                break;
            case 13:
                actionStr = "forward";
                break;
            case 14:
                actionStr = "rewind";
                break;
            default:
                actionStr = getScrollActionStr(orderType);
                break;
        }
        return actionStr;
    }


    /**
     * Codes 15-18 map to app-specific action names. getOrderType has no case for these strings, so
     * 17 becomes draleRiaPhone but draleRiaPhone maps back to 0.
     */
    private static String getDraleRiaActionStr(int orderType) {
        String actionStr;
        switch (orderType) {
            case 15:
                actionStr = "draleRiaNavigation";
                break;
            case 16:
                actionStr = "draleRiaMusic";
                break;
            case 17:
                actionStr = "draleRiaPhone";
                break;
            case 18:
                actionStr = "draleRiaHomePage";
                break;
            default:
                actionStr = "";
                VoiceLogUtil.warn(TAG, "unknown action order type!");
                break;
        }
        return actionStr;
    }

    private static String getScrollActionStr(int orderType) {
        String actionStr;
        switch (orderType) {
            case 5:
                actionStr = "scrollRight";
                break;
            case 4:
                actionStr = "scrollLeft";
                break;
            case 7:
                actionStr = "scrollDown";
                break;
            case 6:
                actionStr = "scrollUp";
                break;
            default:
                actionStr = getDraleRiaActionStr(orderType);
                break;
        }
        return actionStr;
    }

    /**
     * These are equality checks, not bit tests, so a value such as 3 or 0 returns the empty
     * string.
     */
    private static String getMatchModeStr(int matchMode) {
        String matchModeStr = "";
        if (matchMode == MatchModeConstant.EXACT_MATCH) {
            matchModeStr = "exact";
        }
        if (matchMode == MatchModeConstant.FUZZY_MATCH) {
            matchModeStr = "fuzzy";
        }
        if (matchMode == MatchModeConstant.SIMILAR_MATCH) {
            matchModeStr = "similar";
        }
        return matchModeStr;
    }

    /**
     * 获取操作类型
     *
     * @param stringType 操作类型(string)
     * @return 操作类型(int)
     */
    public static int getOrderType(String stringType) {
        // The null check is needed because a switch on a null String throws NullPointerException;
        // null returns 0, the same as an unknown string.
        if (stringType == null) {
            return 0;
        }
        int type = 0;
        switch (stringType) {
            case "click":
                type = 1;
                break;
            case "backPress":
                type = 2;
                break;
            case "homePress":
                type = 3;
                break;
            case "NEXT_PAGE":
                type = 10;
                break;
            case "LAST_PAGE":
                type = 9;
                break;
            case "longClick":
                type = 11;
                break;
            case "doubleClick":
                type = 12;
                break;
            case "forward":
                type = 13;
                break;
            case "rewind":
                type = 14;
                break;
            default:
                // A string not listed here goes to the scroll lookup, which returns 0 when nothing
                // matches; homePress gives 3, scrollUp gives 6, and jump gives 0.
                return getScrollOrderType(stringType);
        }
        return type;
    }

    private static int getScrollOrderType(String stringType) {
        int type;
        switch (stringType) {
            case "scrollDown":
                type = 7;
                break;
            case "scrollUp":
                type = 6;
                break;
            case "scrollLeft":
                type = 4;
                break;
            case "scrollRight":
                type = 5;
                break;
            default:
                type = 0;
        }
        return type;
    }

    /**
     * 解析控件操作结果
     *
     * @param resText json字符串
     * @return 转换结果
     */
    public static VisibleOperateResultBean parseVisibleOperate(String resText) {
        // Null input gives null, not an empty bean. Unlike parseVisibleOperateWithoutName, the
        // text is parsed as it is, without the a_2 steps.
        if (resText == null) {
            return null;
        }
        return new Gson().fromJson(resText, VisibleOperateResultBean.class);
    }

    /**
     * 适配不带有名称的控件操作语音
     *
     * @param resText 操作结果
     * @return 结果数组
     */
    public static List<VisibleOperateResultBean> parseVisibleOperateWithoutName(String resText) {
        // 初始化返回值流程
        List<VisibleOperateResultBean> resultBeanList = new ArrayList<>();
        // Null input gives an empty list; otherwise the list holds exactly the one parsed bean.
        if (resText == null) {
            return resultBeanList;
        }

        // The text goes through a_2.a and then a_2.b, in that order, before Gson parses it.
        resText = a_2.a(resText);

        Gson gson = new Gson();
        resText = a_2.b(resText);

        VisibleOperateResultBean operateResultBean = gson.fromJson(resText, VisibleOperateResultBean.class);
        resultBeanList.add(operateResultBean);
        return resultBeanList;
    }
}
