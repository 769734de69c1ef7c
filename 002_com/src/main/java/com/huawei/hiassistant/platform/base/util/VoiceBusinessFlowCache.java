/*
 * Records one VoiceFlowInfo per session and interaction id pair in a singleton capped at ten
 * entries by evicting the oldest before each insert, and lets later code look an entry up again.
 * cache is the write path: it fills in missing ids from BusinessFlowId, carries the last
 * non-reject recognize type and reuses the latest ids context when a message has none.
 * getVoiceFlowInfo and getLatestIdsData read back, both relying on latestVoiceFlowInfo, and
 * getLatestIdsData drops that pointer once its map entry is more than two minutes old. Every
 * public method touching the shared fields holds the one static LOCK.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.KvData;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBusinessFlowCache {
    /**
     * Cap on cached entries; cache evicts the oldest once the map already holds this many, before
     * inserting.
     */
    private static final int MAX_INTERACTION_COUNT = 10;

    private static final Object LOCK = new Object();

    private static final String TAG = "VoiceBusinessFlowCache";

    /*
     * 2min
     */
    private static final int IDSCONTEXT_EXPIRE_THRESHOLD_MILLIS = 120000;

    /**
     * Most recent entry written by cache; it is the fallback for lookups and is cleared by clear
     * or when getLatestIdsData finds it expired.
     */
    private VoiceFlowInfo latestVoiceFlowInfo;

    private InteractionIdInfoArrayMap<VoiceFlowInfo> voiceFlowMap;

    /**
     * Sticky flag: it is set by the first non-reject message and stays true until clear or renew
     * resets it.
     */
    private boolean isOccurredEffectiveBusiness;

    /**
     * Recognize type of the last non-reject message, starting at 1 and reset to 1 by clear; reject
     * turns copy it instead of their own type.
     */
    private int latestLogicRecognizeType;

    private VoiceBusinessFlowCache() {
        // Same initial state that clear restores: an empty map, type 1 and the flag false.
        voiceFlowMap = new InteractionIdInfoArrayMap<>(new ArrayMap<>(MAX_INTERACTION_COUNT));
        latestLogicRecognizeType = 1;
        isOccurredEffectiveBusiness = false;
    }

    public static VoiceBusinessFlowCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final VoiceBusinessFlowCache INSTANCE = new VoiceBusinessFlowCache();
    }

    /**
     * cached info
     *
     * @param voiceKitMessage message to cache
     */
    public void cache(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            KitLog.error(TAG, "response is null.");
            return;
        }
        synchronized (LOCK) {
            String sessionId = voiceKitMessage.getSession().getSessionId();
            short interactionId = voiceKitMessage.getSession().getInteractionId();
            // A message without a session id is filed under the current BusinessFlowId ids, the
            // same substitution getVoiceFlowInfo makes for lookups, so both sides build the same
            // key.
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = BusinessFlowId.getInstance().getSessionId();
                interactionId = BusinessFlowId.getInstance().getInteractionId();
            }
            // Accumulates with OR: for example a reject, then an accepted message, then another
            // reject leaves it true.
            isOccurredEffectiveBusiness = isOccurredEffectiveBusiness || !voiceKitMessage.isReject();
            if (voiceKitMessage.getIdsContext() == null) {
                KitLog.warn(TAG, "ids context is null, replace with latestIdsContext.");
            }
            /*
             * For the reject turn, the type must be reserved
             */
            if (!voiceKitMessage.isReject()) {
                latestLogicRecognizeType = voiceKitMessage.getResultSourceType();
            } else {
                KitLog.info(TAG, "reject turn");
            }
            // When the message has no ids context, getLatestIdsData is called while LOCK is
            // already held, which Java's reentrant monitors allow. That call may also null out an
            // expired latestVoiceFlowInfo before this turn replaces it.
            VoiceFlowInfo voiceFlowInfo =
                new VoiceFlowInfo(
                    latestLogicRecognizeType,
                    voiceKitMessage.getResultSourceType(),
                    voiceKitMessage.isDialogFinished(),
                    voiceKitMessage.getIntentName(),
                    voiceKitMessage.getIdsContext() != null ? voiceKitMessage.getIdsContext() : getLatestIdsData());
                // Set whether the voiceFlowInfo contains a ResendNlu indication
            voiceFlowInfo.setHasResendNluDirective(
                    voiceKitMessage.getVoicePayload("UserInteraction", "ResendNlu")
                            != null).setIntentId(voiceKitMessage.getIntentId());

            KitLog.info(
                    TAG,
                    "cache new voice flow: sessionId: "
                            + KitLog.getSecurityString(sessionId)
                            + ", interactionId: "
                            + interactionId
                            + ", detail: "
                            + voiceFlowInfo.toString());
            // The size check does not look at the new key, so with ten entries stored the oldest
            // is dropped before any put.
            if (voiceFlowMap.size() >= MAX_INTERACTION_COUNT) {
                voiceFlowMap.removeOldest();
            }
            // InteractionIdInfo.build turns the pair into the map key; its timestamp is what
            // getLatestIdsData later ages.
            InteractionIdInfo interactionIdInfo = InteractionIdInfo.build(sessionId, interactionId);
            voiceFlowMap.put(interactionIdInfo, voiceFlowInfo);
            // The new entry becomes the lookup fallback and the source of ids context for the next
            // message that lacks one.
            latestVoiceFlowInfo = voiceFlowInfo;
        }
    }

    /**
     * clear
     */
    public void clear() {
        synchronized (LOCK) {
            KitLog.info(TAG, "clear");
            isOccurredEffectiveBusiness = false;
            voiceFlowMap.clear();
            latestVoiceFlowInfo = null;
            latestLogicRecognizeType = 1;
        }
    }

    /**
     * get latest IdsData
     * check and branch the latestVoicerFlow before access
     * @return ids context
     */
    public IdsContext getLatestIdsData() {
        synchronized (LOCK) {
            if (latestVoiceFlowInfo == null) {
                return new IdsContext();
            } else {
                // Finds the map entry holding latestVoiceFlowInfo by identity (==), then ages it
                // by its key's timestamp. For example, a key stamped 130000 ms ago exceeds the
                // 120000 ms limit, so the pointer is cleared and an empty IdsContext is returned.
                // If that entry was already evicted, no age check happens and its context is still
                // returned.
                Iterator<Map.Entry<InteractionIdInfo, VoiceFlowInfo>> iterator = voiceFlowMap.getIterator();
                while (iterator.hasNext()) {
                    Map.Entry<InteractionIdInfo, VoiceFlowInfo> entry = iterator.next();
                    if (entry.getValue() == latestVoiceFlowInfo) {
                        long startTimeStamp = entry.getKey().getTimestamp();
                        if ((System.currentTimeMillis() - startTimeStamp) > IDSCONTEXT_EXPIRE_THRESHOLD_MILLIS) {
                            KitLog.info(TAG, "getLatestIdsData latestVoiceFlowInfo is expired");
                            latestVoiceFlowInfo = null;
                            return new IdsContext();
                        }
                    }
                }
                return latestVoiceFlowInfo.getIdsContext();
            }
        }
    }

    /**
     * Obtain the VoiceFlowInfo for the given sessionId and interactionId. If the sessionId is empty, the latest
     * business sessionId and interactionId are used instead. If no matching entry is cached, the latest
     * VoiceFlowInfo is returned.
     *
     * @return the matching or latest VoiceFlowInfo, empty if none
     */
    public Optional<VoiceFlowInfo> getVoiceFlowInfo(String sessionId, short interactionId) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = BusinessFlowId.getInstance().getSessionId();
                interactionId = BusinessFlowId.getInstance().getInteractionId();
                KitLog.warn(TAG, "sessionId is empty, correct with latest business id.");
            }
            KitLog.info(
                    TAG,
                    "getVoiceFlowInfo by: sessionId: " + KitLog.getSecurityString(sessionId) + ", interactionId: " + interactionId);
            InteractionIdInfo interactionIdInfo = InteractionIdInfo.build(sessionId, interactionId);
            VoiceFlowInfo voiceFlowInfo = voiceFlowMap.get(interactionIdInfo);
            // A miss falls back to the latest entry, so the result may belong to a different turn;
            // it is empty only when nothing is cached since the last clear or expiry.
            if (voiceFlowInfo == null) {
                KitLog.error(TAG, "get VoiceFlowInfo failed, return latestVoiceFlowInfo.");
                voiceFlowInfo = latestVoiceFlowInfo;
            }
            return Optional.ofNullable(voiceFlowInfo);
        }
    }

    public boolean isOccurredEffectiveBusiness() {
        synchronized (LOCK) {
            return isOccurredEffectiveBusiness;
        }
    }

    /**
     * renew occurred effective business
     */
    public void renew() {
        // Resets only the effective-business flag; cached entries and latestVoiceFlowInfo stay.
        synchronized (LOCK) {
            KitLog.info(TAG, "renew");
            isOccurredEffectiveBusiness = false;
        }
    }

    /**
     * VoiceFlowInfo inner class
     */
    public static class VoiceFlowInfo {
        /**
         * Recognize type carried from the last non-reject message, unlike recognizeType, which is
         * this message's own.
         */
        private int logicRecognizeType;

        private int recognizeType;

        private boolean isDialogFinished;

        private String intentionName;

        private String intentId;

        private IdsContext idsContext;

        private boolean hasResendNluDirective;

        public VoiceFlowInfo(
            int logicRecognizeType,
            int recognizeType,
            boolean isDialogFinished,
            String intentionName,
            IdsContext idsContext) {
            this.logicRecognizeType = logicRecognizeType;
            this.recognizeType = recognizeType;
            this.isDialogFinished = isDialogFinished;
            this.intentionName = intentionName;
            this.idsContext = idsContext;
        }

        /**
         * True only when the first value of the NLU context parses as a JSON object with a
         * non-empty followUpIntents array. A missing context gives an empty string, which org.json
         * rejects, so the catch returns false.
         */
        public boolean isFollowup() {
            String nluContext =
                Optional.ofNullable(idsContext)
                    .map(IdsContext::getKvData)
                    .map(KvData::getNluContext)
                    .map(KvData.KvDataBean::getValues)
                    .filter(list -> !list.isEmpty())
                    .map(list -> list.get(0))
                    .orElse("");
            try {
                JSONObject nluContextJson = new JSONObject(nluContext);
                JSONArray followUpIntents = null;
                boolean hasFollowUpIntentsKey =
                    nluContextJson.has("followUpIntents");
                if (hasFollowUpIntentsKey) {
                    followUpIntents = nluContextJson.getJSONArray("followUpIntents");
                }
                return followUpIntents != null && followUpIntents.length() > 0;
            } catch (JSONException e) {
                KitLog.error(TAG, "json parse error.");
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("logicRecognizeType: ")
                    .append(logicRecognizeType)
                    .append(", ")
                    .append("recognizeType: ")
                    .append(recognizeType)
                    .append(", ")
                    .append("isDialogFinished: ")
                    .append(isDialogFinished)
                    .append(", intentionName: ")
                    .append(intentionName)
                    .append(", isAllowCarryOn: ")
                    .append(isAllowCarryOn())
                    .append(", isHasResendNluDirective: ")
                    .append(hasResendNluDirective);
            return sb.toString();
        }

        /**
         * singleTurn requires a finished dialog with neither carry-on allowed nor follow-up
         * intents; if any one of those fails, the result is multiTurn.
         */
        public String getDialogStatus() {
            return isDialogFinished && !isAllowCarryOn() && !isFollowup()
                ? "singleTurn"
                : "multiTurn";
        }

        public IdsContext getIdsContext() {
            return idsContext;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getIntentionName() {
            return intentionName;
        }

        public int getLogicRecognizeType() {
            return logicRecognizeType;
        }

        public int getRecognizeType() {
            return recognizeType;
        }

        /**
         * False when there is no ids context or its KvData is absent.
         */
        public boolean isAllowCarryOn() {
            return Optional.ofNullable(idsContext)
                .map(IdsContext::getKvData)
                .map(KvData::isAllowCarryOn)
                .orElse(false);
        }

        public boolean isDialogFinished() {
            return isDialogFinished;
        }

        public boolean isHasResendNluDirective() {
            return hasResendNluDirective;
        }

        /**
         * Returns this so that cache can chain setIntentId after it.
         */
        public VoiceFlowInfo setHasResendNluDirective(boolean hasResendNluDirective) {
            this.hasResendNluDirective = hasResendNluDirective;
            return this;
        }

        public VoiceFlowInfo setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }
    }
}
