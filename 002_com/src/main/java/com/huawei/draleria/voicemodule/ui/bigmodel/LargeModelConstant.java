/*
 * Holds compile-time constants for the large-model UI. Integer data-type, comment, login and
 * model-report codes each sit inside an @IntDef annotation with source retention, so lint can
 * check that annotated int values use only the listed codes. KeyConst groups the string field
 * keys; it has no StringDef, so it acts only as a namespace and does not restrict string values.
 */
package com.huawei.draleria.voicemodule.ui.bigmodel;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 大模型常量配置类
 *
 */

public class LargeModelConstant {
    /**
     * 大模型流式文本常量
     */
    @IntDef({DataType.TYPE_STREAM_TEXT, DataType.TYPE_HUMAN_MESSAGE, DataType.TYPE_ROBOT_MESSAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        // Distinguishes streamed text from complete user and assistant messages; the codes start
        // at 1.
        int TYPE_STREAM_TEXT = 1;
        int TYPE_HUMAN_MESSAGE = 2;
        int TYPE_ROBOT_MESSAGE = 3;
    }

    /**
     * 大模型字段常量
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyConst {
        /**
         * Each constant holds the literal field name as it is used in keyed data.
         */
        String KEY_ORIGINAL_TEXT_INFO = "originalText";
        String KEY_HAS_REPORTED = "hasReported";
        String KEY_STOP_BY_USER = "stopByUser";
        String KEY_IS_STREAM_FINAL = "isStreamFinal";
        String KEY_SESSION_ID = "sessionId";
        String KEY_TEXT_INFO = "streamingText";
        String KEY_ALARM_TEXT = "alarmText";
        String KEY_DISCLAIMER_TEXT = "disclaimerText";
        String KEY_TEXT_ID = "streamingTextId";
        String KEY_IS_FINAL = "isFinal";
        String KEY_IS_START = "isStart";
        String KEY_AVERAGE_TIME = "averageTokenLatency";
        String KEY_CURRENT_INDEX = "currentIndex";
        String KEY_LIKE = "like";
        String KEY_DISLIKE = "dislike";
    }

    /**
    * 大模型评论类型
     */
    @IntDef({
            // The order inside @IntDef does not matter; only membership in the set is checked.
            BdReportCommentType.BD_REPORT_DISLIKE, BdReportCommentType.BD_REPORT_LIKE,
            BdReportCommentType.BD_REPORT_COMPLAIN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BdReportCommentType {
        // Codes run 0 to 2 in the order like, dislike, complain.
        int BD_REPORT_LIKE = 0;
        int BD_REPORT_DISLIKE = 1;
        int BD_REPORT_COMPLAIN = 2;
    }

    /**
     * 大模型登录类型
     */
    @IntDef({BdReportLogingType.BD_REPORT_NOTLOGIN, BdReportLogingType.BD_REPORT_ISLOGIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BdReportLogingType {
        // Zero means not logged in and one means logged in, matching the model-report pair below.
        int BD_REPORT_NOTLOGIN = 0;
        int BD_REPORT_ISLOGIN = 1;
    }

    /**
     * 大模型上报类型
     */
    @IntDef({BdReportIsAIModelType.BD_REPORT_NOTAIMODEL, BdReportIsAIModelType.BD_REPORT_ISAIMODEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BdReportIsAIModelType {
        int BD_REPORT_NOTAIMODEL = 0;
        int BD_REPORT_ISAIMODEL = 1;
    }
}
