/*
 * Turns each intent of a multi-intent reply into a record and reports all of a round's records
 * together. init stores the session and total intent count once, subclasses add one record per
 * processed intent through cacheMultiIntentInfo, and destroy reports the records and then resets
 * every field so the same instance can serve the next round. Calls to init made before destroy are
 * ignored. So the first session and total of a round stay in force until destroy runs.
 */
package com.huawei.hiassistant.platform.base.multipintentions;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScriptProcessor implements ScriptProcessorInterface {
    private static final String TAG = "BaseScriptProcessor";
    /**
     * Holds records in the order the intents were processed; only destroy empties the list.
     */
    protected List<MultiIntentInfo> multiIntentInfoList = new ArrayList<>();

    protected Session session;

    protected int totalIndex;

    protected boolean isInit;

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy.");
        report();
        multiIntentInfoList.clear();
        session = null;
        totalIndex = 0;
        isInit = false;
    }

    @Override
    public void init(Session session, int totalIndex) {
        // A repeated init, even one with a different total, keeps the values from the first call
        // until destroy clears isInit.
        if (isInit) {
            KitLog.info(TAG, "has init, return.");
            return;
        }
        // On a null session the flag stays false, so a later init call can still succeed.
        if (session == null) {
            KitLog.error(TAG, " session is null. return");
            return;
        }
        this.session = session;
        this.totalIndex = totalIndex;
        isInit = true;
    }

    /**
     * Returns true when any cached record holds the same speak text; TextUtils.equals also treats
     * two nulls as equal.
     */
    protected boolean interrupt(String speakText) {
        for (MultiIntentInfo info : multiIntentInfoList) {
            if (TextUtils.equals(speakText, info.speakText)) {
                return true;
            }
        }
        return false;
    }

    protected void report() {
        // Nothing is sent when no intent was processed since the last destroy.
        if (multiIntentInfoList.size() == 0) {
            KitLog.info(TAG, "no need report.");
            return;
        }

        JsonArray array = new JsonArray();
        for (MultiIntentInfo info : multiIntentInfoList) {
            array.add(info.getJsonInfo());
        }
        // The shared record is filled first and then sent; reportMultiIntentRecord must come after
        // the setters or it would miss this round's values.
        OperationReportUtils.getInstance()
                .getMultiIntentRecord()
                .setSession(session.getSessionId())
                .setDialog(String.valueOf(session.getDialogId()))
                .setInteraction(String.valueOf(session.getInteractionId()))
                .setTotalIndex(String.valueOf(totalIndex))
                .setMultiIntentInfo(array.toString());
        OperationReportUtils.getInstance().reportMultiIntentRecord();
    }

    protected void cacheMultiIntentInfo(MultiIntentInfo info) {
        multiIntentInfoList.add(info);
    }

    public int getTotalIndex() {
        return totalIndex;
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    /**
     * Holds one processed intent, with its index as a string and the speak text after rewriting.
     */
    static class MultiIntentInfo {
        String index;
        String intentName;
        String intentId;
        String result;
        String speakText;

        public MultiIntentInfo(String index,
                               String intentName,
                               String intentId,
                               String result,
                               String speakText) {
            this.index = index;
            this.intentName = intentName;
            this.intentId = intentId;
            this.result = result;
            this.speakText = speakText;
        }

        /**
         * Leaves speakText out, so the report carries only the index, the intent and the result.
         */
        public JsonObject getJsonInfo() {
            JsonObject object = new JsonObject();
            object.addProperty("index", index);
            object.addProperty("intentName", intentName);
            object.addProperty("intentId", intentId);
            object.addProperty("result", result);
            return object;
        }
    }
}
