/*
 * Validates the extras of caller-supplied intents for text-to-speech init and speak requests and
 * for voice-model task operations, returning SUCCESS (100) or a negative code for the first failed
 * check. Each public verifier first rejects a null intent or null extras, then runs its field
 * checks in a fixed order and stops at the first failure, so that order decides which code a
 * caller sees when several fields are bad. Some verifiers also write into the intent: device info,
 * a generated utterance id, a category converted from a device type, or an interface name.
 */
package com.huawei.hiai.tts.constants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.tts.common.report.TtsReportBean;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.SystemPropertyUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.util.HashMap;
import java.util.UUID;

/**
 * params verfiy
 */
public class ParamsVerify {
    /**
     * Returned by every verifier when all checks pass; every failure code in this class is
     * negative.
     */
    public static final int SUCCESS = 100;
    private static final String TAG = "ParamsVerify";

    /**
     * Private, so the class is used only through its static methods.
     */
    private ParamsVerify() {
        TLog.i(TAG, "ParamsVerify");
    }

    /**
     * Stamps device model, OS version and ROM version into the extras, overwriting any values the
     * caller set under these keys; does nothing when the intent or its extras are null.
     */
    private static void addDefaultInitParams(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        bundle.putString("deviceName", SystemPropertyUtil.getDeviceModel());
        bundle.putString("osVersion", SystemPropertyUtil.getOsVersion());
        bundle.putString("romVersion", SystemPropertyUtil.getRomVersion());
        // Intent.getExtras returns a copy, so the updated bundle has to be put back or the added
        // keys are lost.
        intent.putExtras(bundle);
    }
    /**
     * Guarantees an utteranceId extra by replacing a missing or empty value with a random UUID
     * string. The caller must already have checked that extras are non-null, since the bundle is
     * used without a check.
     */
    private static void addUtteranceId(Intent intent) {
        Bundle bundle = intent.getExtras();
        String utteranceId = bundle.getString("utteranceId", "");
        if (TextUtils.isEmpty(utteranceId)) {
            // not set utteranceid, auto generate utteranceid
            utteranceId = UUID.randomUUID().toString();
            bundle.putString("utteranceId", utteranceId);
            intent.putExtras(bundle);
        }
    }

    /**
     * An explicit deviceCategory wins and must be non-blank and in BaseConstants' list (else
     * -302). Otherwise a deviceType in 0..4 is converted and written back as deviceCategory (out
     * of range gives -203). With neither key, the request passes unchanged.
     */
    private static int verifiedCategory(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("deviceCategory")) {
            String deviceCategory = bundle.getString("deviceCategory");
            if (TextUtils.isEmpty(deviceCategory) || TextUtils.isEmpty(deviceCategory.trim())
                || !BaseConstants.getDeviceCategoryList().contains(deviceCategory)) {
                TLog.w(TAG, "verifiedCategory invalid deviceCategory = " + deviceCategory);
                return -302;
            }
        } else if (bundle.containsKey("deviceType")) {
            // if key_deviceCategory not exist, compatible with deviceType
            int deviceType = bundle.getInt("deviceType");
            if (deviceType < 0 || deviceType > 4) {
                TLog.w(TAG, "verifiedCategory invalid deviceType = " + deviceType);
                return -203;
            }
            // For example, deviceType 3 is stored as deviceCategory "pad" so that later code can
            // read a single key.
            bundle.putString("deviceCategory", deviceType2DeviceCategory(deviceType));
            intent.putExtras(bundle);
        }
        return SUCCESS;
    }

    /**
     * Pitch is optional; when present it must lie in 0..15 inclusive, so 15 passes and 16 returns
     * -207.
     */
    private static int verifiedPitch(Bundle bundle) {
        if (bundle.containsKey("pitch")) {
            int pitch = bundle.getInt("pitch");
            if (pitch < 0 || pitch > 15) {
                TLog.e(TAG, "verifiedVolume invalid pitch = " + pitch);
                return -207;
            }
        }
        return SUCCESS;
    }

    /**
     * Speed follows the same optional 0..15 rule as pitch, returning -205 when out of range.
     */
    private static int verifiedSpeed(Bundle bundle) {
        if (bundle.containsKey("speed")) {
            int speed = bundle.getInt("speed");
            if (speed < 0 || speed > 15) {
                TLog.e(TAG, "verifiedVolume invalid speed = " + speed);
                return -205;
            }
        }
        return SUCCESS;
    }

    /**
     * Volume follows the same optional 0..15 rule, returning -206 when out of range.
     */
    private static int verifiedVolume(Bundle bundle) {
        if (bundle.containsKey("volume")) {
            int volume = bundle.getInt("volume");
            if (volume < 0 || volume > 15) {
                TLog.e(TAG, "verifiedVolume invalid volume = " + volume);
                return -206;
            }
        }
        return SUCCESS;
    }

    /**
     * Cloud init checks, in order: intent, extras, device-info stamping, ak/sk, optional language,
     * deviceId, optional connect time, then device category.
     */
    public static int verifyCloudInitParams(Intent intent) {
        TLog.d(TAG, "verifyCloudInitParams");
        if (intent == null) {
            TLog.e(TAG, "verifyCloudInitParams intent is null");
            return -100;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "verifyCloudInitParams bundle is null");
            return -101;
        }
        // Device info is added before any field check, so it lands in the intent even when a later
        // check fails.
        addDefaultInitParams(intent);
        String ak = bundle.getString("ak");
        String sk = bundle.getString("sk");
        // A whitespace-only value counts as empty; for example, an ak of "  " returns -103.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(ak.trim())
            || TextUtils.isEmpty(sk) || TextUtils.isEmpty(sk.trim())) {
            TLog.e(TAG, "verifyCloudInitParams ak or sk is empty");
            return -103;
        }
        // Language may be left out here, but if the key is present its value must be non-blank.
        if (bundle.containsKey("language")) {
            String language = bundle.getString("language");
            if (TextUtils.isEmpty(language) || TextUtils.isEmpty(language.trim())) {
                TLog.e(TAG, "verifyCloudInitParams language empty error");
                return -108;
            }
        }
        String deviceId = bundle.getString("deviceId");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceId.trim())) {
            TLog.e(TAG, "verifyCloudInitParams deviceId empty error");
            return -102;
        }
        // When given, the connect time must be in 800..5000 inclusive: 800 passes, while 500 or
        // 6000 returns -109.
        if (bundle.containsKey("requestConnectTime")) {
            int time = bundle.getInt("requestConnectTime");
            TLog.i(TAG, "invoker set request connect time = " + time);
            if (time < 800 || time > 5000) {
                TLog.w(TAG, "invoker set request connect time invalid, time = " + time);
                return -109;
            }
        }
        // Category conversion runs last, so a deviceType is translated only once every other init
        // field has passed.
        return verifiedCategory(intent);
    }

    /**
     * defatultSpeaker and language are used only by verifyVtId for the speaker-9 rule.
     */
    public static int verifyCloudSpeakParams(Intent intent, int defatultSpeaker, String language) {
        if (intent == null) {
            TLog.e(TAG, "verifyCloudSpeakParams intent is null");
            return -100;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "verifyCloudSpeakParams bundle is null");
            return -101;
        }
        // The utterance id is filled in before any check, so the intent carries one even if
        // validation fails.
        addUtteranceId(intent);
        // An absent textType defaults to "text"; anything other than exactly "text" or "ssml"
        // returns -209.
        String textType = bundle.getString("textType", "text");
        if (!"text".equals(textType) && !"ssml".equals(textType)) {
            TLog.e(TAG, "verifyCloudSpeakParams invalid textType = " + textType);
            return -209;
        }
        // With no default given, getInt returns 0 when synthesisMode is absent, so a missing mode
        // passes as mode 0; 0, 1 and 2 are accepted.
        int mode = bundle.getInt("synthesisMode");
        if (mode < 0 || mode > 2) {
            TLog.e(TAG, "verifyCloudSpeakParams invalid synthesisMode = " + mode);
            return -212;
        }
        // An absent rate means 0. Only 0, 24, 64 and 160 pass; for example, 32 returns -204.
        int compressRate = bundle.getInt("compressRate", 0);
        if (compressRate != 0 && compressRate != 24 && compressRate != 64 && compressRate != 160) {
            TLog.e(TAG, "verifyCloudSpeakParams invalid compressRate = " + compressRate);
            return -204;
        }
        // Speed, volume and pitch are checked in this order, and the first out-of-range one
        // decides the returned code.
        int verifyResult = verifiedSpeed(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }
        verifyResult = verifiedVolume(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }
        verifyResult = verifiedPitch(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }
        return verifyVtId(defatultSpeaker, language, bundle);
    }

    /**
     * An enhance-task commit requires an identity (uId or randomId), a token, taskId, appId, name
     * and the isExperiencePlan key, checked in that order.
     */
    public static int verifyCommitEnhanceTask(Intent param) {
        if (param == null) {
            TLog.e(TAG, "commitEnhanceTask intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "commitEnhanceTask bundle is empty");
            return -400;
        }
        String uid = bundle.getString("uId", "");
        String random = bundle.getString("randomId", "");
        // Either identifier alone is enough; -413 is returned only when both are empty.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(random)) {
            TLog.e(TAG, "commitEnhanceTask uid and random is empty");
            return -413;
        }

        String token = bundle.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            TLog.e(TAG, "commitEnhanceTask token is empty");
            return -407;
        }

        String taskId = bundle.getString("taskId", "");
        if (TextUtils.isEmpty(taskId)) {
            TLog.e(TAG, "commitEnhanceTask taskId is empty");
            return -405;
        }

        String appId = bundle.getString("appId", "");
        if (TextUtils.isEmpty(appId)) {
            TLog.e(TAG, "commitEnhanceTask appId is empty");
            return -417;
        }

        String appVersion = bundle.getString("appVersion", "");
        if (TextUtils.isEmpty(appVersion)) {
            TLog.e(TAG, "commitEnhanceTask appVersion is empty");
        }

        String name = bundle.getString("name", "");
        if (TextUtils.isEmpty(name)) {
            TLog.e(TAG, "commitEnhanceTask name is empty");
            return -406;
        }
        // Only the key's presence is checked; its value, even false, is not read.
        if (!bundle.containsKey("isExperiencePlan")) {
            TLog.e(TAG, "commitEnhanceTask isExperiencePlan is empty");
            return -418;
        }
        return SUCCESS;
    }
    /**
     * commitTask param check.
     */
    public static int verifyCommitTaskParams(Intent param) {
        // Runs the same identity, token, taskId, appId and name checks as the enhance-task commit,
        // then requires a gender of 0 or 1 before checking the isExperiencePlan key.
        if (param == null) {
            TLog.e(TAG, "commitTask intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "commitTask bundle is empty");
            return -400;
        }
        String uid = bundle.getString("uId", "");
        String random = bundle.getString("randomId", "");
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(random)) {
            TLog.e(TAG, "commitTask uid and random is empty");
            return -413;
        }

        String token = bundle.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            TLog.e(TAG, "commitTask token is empty");
            return -407;
        }

        String taskId = bundle.getString("taskId", "");
        if (TextUtils.isEmpty(taskId)) {
            TLog.e(TAG, "commitTask taskId is empty");
            return -405;
        }

        String appId = bundle.getString("appId", "");
        if (TextUtils.isEmpty(appId)) {
            TLog.e(TAG, "commitTask appId is empty");
            return -417;
        }

        String name = bundle.getString("name", "");
        if (TextUtils.isEmpty(name)) {
            TLog.e(TAG, "commitTask name is empty");
            return -406;
        }

        // A missing gender falls back to -1 and fails with -404, so gender is mandatory here.
        int gender = bundle.getInt("gender", -1);
        if (gender != 1 && gender != 0) {
            TLog.e(TAG, "commitTask gender is Incorrect: " + gender);
            return -404;
        }
        if (!bundle.containsKey("isExperiencePlan")) {
            TLog.e(TAG, "commitTask isExperiencePlan is empty");
            return -418;
        }
        return SUCCESS;
    }

    /**
     * createTask param check.
     */
    public static int verifyCreateTaskParams(Intent param) {
        // Task creation needs only an identity (uId or randomId) and a non-empty corpusGroupName.
        if (param == null) {
            TLog.e(TAG, "createTask intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "createTask bundle is empty");
            return -400;
        }
        String uid = bundle.getString("uId", "");
        String random = bundle.getString("randomId", "");
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(random)) {
            TLog.e(TAG, "createTask uid and random is empty");
            return -413;
        }

        String corpusGroupName = bundle.getString("corpusGroupName", "");
        if (TextUtils.isEmpty(corpusGroupName)) {
            TLog.e(TAG, "createTask corpusGroupName is empty");
            return -412;
        }

        return SUCCESS;
    }

    /**
     * inviteModel param check.
     */
    public static int verifyInviteModelParams(Intent param) {
        if (param == null) {
            TLog.e(TAG, "inviteModel intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "inviteModel bundle is empty");
            return -400;
        }

        // Unlike the task checks, a randomId cannot stand in for uId here; an empty uId returns
        // -402.
        String uid = bundle.getString("uId", "");
        if (TextUtils.isEmpty(uid)) {
            TLog.e(TAG, "inviteModel uid and random is empty");
            return -402;
        }

        String token = bundle.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            TLog.e(TAG, "inviteModel token is empty");
            return -407;
        }

        return SUCCESS;
    }

    /**
     * loadModel param check.
     */
    public static int verifyLoadModelParams(Intent param) {
        // Loading needs a non-empty uId (-402) and a non-empty modelId (-403).
        if (param == null) {
            TLog.e(TAG, "modelLoad intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "modelLoad bundle is empty");
            return -400;
        }

        // getString without a default returns null for a missing key, and TextUtils.isEmpty treats
        // null as empty.
        String uid = bundle.getString("uId");
        if (TextUtils.isEmpty(uid)) {
            TLog.e(TAG, "modelLoad uid is empty");
            return -402;
        }

        String modelId = bundle.getString("modelId");
        if (TextUtils.isEmpty(modelId)) {
            TLog.e(TAG, "modelLoad modelId is empty");
            return -403;
        }

        return SUCCESS;
    }

    /**
     * Local init requires the speaker and language keys to be present but does not check their
     * values: a missing speaker returns -105 and a missing language returns -108.
     */
    public static int verifyLocalInitParams(Intent intent) {
        TLog.i(TAG, "verifyLocalInitParams");
        if (intent == null) {
            TLog.e(TAG, "verifyLocalInitParams intent null");
            return -100;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "verifyLocalInitParams bundle null");
            return -101;
        }
        if (bundle.containsKey("speaker")) {
            int speaker = bundle.getInt("speaker");
            TLog.i(TAG, "verifyLocalInitParams person = " + speaker);
        } else {
            return -105;
        }

        if (bundle.containsKey("language")) {
            String languageId = bundle.getString("language");
            TLog.i(TAG, "verifyLocalInitParams lan = " + languageId);
        } else {
            return -108;
        }
        // Unlike cloud init, device info is stamped only after the required keys are confirmed,
        // and the device category is checked after that.
        addDefaultInitParams(intent);

        return verifiedCategory(intent);
    }

    /**
     * Local speak runs the cloud speak checks except textType, synthesisMode and compressRate:
     * utterance id, speed, volume, pitch, then the speaker-9 rule.
     */
    public static int verifyLocalSpeakParams(Intent intent, int defatultSpeaker, String language) {
        TLog.i(TAG, "verifyLocalSpeakParams");
        if (intent == null) {
            TLog.e(TAG, "verifyLocalSpeakParams intent null");
            return -100;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "verifyLocalSpeakParams bundle null");
            return -101;
        }
        addUtteranceId(intent);

        int verifyResult = verifiedSpeed(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }
        verifyResult = verifiedVolume(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }
        verifyResult = verifiedPitch(bundle);
        if (verifyResult != SUCCESS) {
            return verifyResult;
        }

        return verifyVtId(defatultSpeaker, language, bundle);
    }

    /**
     * queryModel param check.
     */
    public static int verifyQueryModelParams(Intent param) {
        // A query needs the uId extra; an empty or absent one returns -402.
        if (param == null) {
            TLog.e(TAG, "modelQuery intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "modelQuery bundle is empty");
            return -400;
        }

        String uid = bundle.getString("uId");
        if (TextUtils.isEmpty(uid)) {
            TLog.e(TAG, "modelQuery uid is empty");
            return -402;
        }

        String modelId = bundle.getString("modelId");
        if (TextUtils.isEmpty(modelId)) {
            TLog.e(TAG, "modelQuery modelId is empty");
        }

        return SUCCESS;
    }
    /**
     * startRecordDetect param check
     */
    public static int verifyStartRecordDetect(Intent param) {
        // Record detection needs a taskId (-405). On success the extras are tagged with
        // interfaceName "startRecordDetect" and written back to the intent.
        if (param == null) {
            TLog.e(TAG, "startRecordDetect intent is empty");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "startRecordDetect bundle is empty");
            return -400;
        }
        String taskId = bundle.getString("taskId", null);
        if (TextUtils.isEmpty(taskId)) {
            TLog.e(TAG, "startRecordDetect taskId is empty ");
            return -405;
        }
        bundle.putString("interfaceName", "startRecordDetect");
        param.putExtras(bundle);
        return SUCCESS;
    }

    /**
     * updateModel param check.
     */
    public static int verifyUpdateModelParams(Intent param) {
        // An update requires uId (-402) and modelId (-403). newModelName, icon and gender are
        // optional; they are logged when missing or out of range and do not change the result.
        if (param == null) {
            TLog.e(TAG, "updateModel intent is null");
            return -401;
        }
        Bundle bundle = param.getExtras();
        if (bundle == null) {
            TLog.e(TAG, "updateModel bundle is empty");
            return -400;
        }

        String uid = bundle.getString("uId");
        if (TextUtils.isEmpty(uid)) {
            TLog.e(TAG, "updateModel uid is empty");
            return -402;
        }

        String modelId = bundle.getString("modelId");
        if (TextUtils.isEmpty(modelId)) {
            TLog.e(TAG, "updateModel modelId is empty");
            return -403;
        }

        String newModelName = bundle.getString("newModelName", "");
        if (TextUtils.isEmpty(newModelName)) {
            TLog.i(TAG, "updateModel newModelName is empty");
        }

        String icon = bundle.getString("icon", "");
        if (TextUtils.isEmpty(icon)) {
            TLog.i(TAG, "updateModel icon is empty");
        }

        int gender = bundle.getInt("gender", -1);
        if (gender != 1 && gender != 0) {
            TLog.i(TAG, "updateModel gender is Incorrect: " + gender);
        }

        return SUCCESS;
    }

    /**
     * Reads vtId from the session JSON and enforces the speaker-9 rule. The raw session string,
     * even when null, is handed to the report singleton first, so reporting sees it whether or not
     * validation passes.
     */
    private static int verifyVtId(int defatultSpeaker, String language, Bundle bundle) {
        String session = bundle.getString("session");
        TtsReportBean.getInstance().setSession(session);
        // Stays empty when there is no session or the JSON cannot be parsed; a parse error is
        // logged, not returned.
        String vtId = "";
        // the vtId is read from the session JSON
        if (!TextUtils.isEmpty(session)) {
            try {
                HashMap<String, String> sessionMap = (HashMap<String, String>) GsonUtil.fromJson(session,
                        new TypeToken<HashMap<String, String>>() {}.getType());
                vtId = sessionMap.get("vtId");
                String sessionId = sessionMap.get("sessionId");
                String interactionId = sessionMap.get("interactionId");
                TLog.i(TAG, "verifyVtId vtId = " + vtId + " sessionId = " + sessionId + " interactionId = "
                        + interactionId);
            } catch (JsonSyntaxException e) {
                TLog.e(TAG, "JsonSyntaxException,vtId, sessionId or interactionId not exist " + e.getMessage());
            }
        }

        // The speaker comes from the bundle, or from defatultSpeaker when the key is absent. Only
        // speaker 9 is restricted: it needs language "builtinCar" (else -302) and a vtId from
        // BaseConstants' list (else -213). For example, a session of {"vtId":"x"} with speaker 9
        // and "builtinCar" passes only if "x" is listed.
        if (bundle.getInt("speaker", defatultSpeaker) == 9) {
            if (!"builtinCar".equals(language)) {
                TLog.e(TAG, "verifyVtId toyota car deviceCategory should use builtinCar not " + language);
                return -302;
            }
            if (!BaseConstants.getVtIdList().contains(vtId)) {
                TLog.e(TAG, "verifyVtId toyota car vtId is invalid");
                return -213;
            }
        }
        return SUCCESS;
    }

    /**
     * Maps device type numbers to category names: 0 to phone, 1 to speaker, 3 to pad and 4 to hd.
     */
    private static String deviceType2DeviceCategory(int deviceType) {
        String deviceCategory = "";
        switch (deviceType) {
            case 0:
                deviceCategory = "phone";
                break;
            case 1:
                deviceCategory = "speaker";
                break;
            case 3:
                deviceCategory = "pad";
                break;
            case 4:
                deviceCategory = "hd";
                break;
            default:
                break;
        }
        return deviceCategory;
    }
}
