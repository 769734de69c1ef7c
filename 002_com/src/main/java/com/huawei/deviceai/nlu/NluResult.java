/*
 * Holds one NLU result for passing between components: recognized text, intent and sub-intent,
 * domain, recognize context, package and app names, tips, action, slots and header payloads from
 * the cloud reply. Callers fill it through setters or addDirectivesHeaderPayload, and getters
 * return the stored values and list references directly. Parcel support writes the fields one by
 * one in a fixed order, and the Parcel constructor reads them back in exactly that order. Any
 * field not filled stays null.
 */
package com.huawei.deviceai.nlu;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.deviceai.nlu.slot.Slot;

import java.util.ArrayList;
import java.util.List;

/**
 * NLU 结果
 */
public class NluResult implements Parcelable {
    /**
     * NLU结果类型
     */
    public enum ResultType {
        /**
         * 领域识别结果
         */
        NLU_DOMAIN_RESULT,
        /**
         * 设备侧NLU结果
         */
        DEVICE_NLU_INTENT_RESULT,
        /**
         * 对话结果
         */
        NLU_DIALOG_RESULT
    }

    /**
     * Parcelable requires this static CREATOR for unmarshalling; createFromParcel hands the Parcel
     * to the protected constructor, which reads fields in write order.
     */
    public static final Parcelable.Creator<NluResult> CREATOR = new Parcelable.Creator<NluResult>() {
        @Override
        public NluResult createFromParcel(Parcel source) {
            return new NluResult(source);
        }

        @Override
        public NluResult[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            return new NluResult[size];
        }
    };

    /**
     * 语音识别文本值
     */
    private String asrResult;

    /**
     * 意图名称
     */
    private String intent;

    /**
     * 子意图名称
     */
    private String subIntent;

    /**
     * 意图所属的domainType
     */
    private String domainType;

    /**
     * 意图所属的domainName
     */
    private String domainName;

    /**
     * 识别上下文
     */
    private String recognizeContext;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 应用名
     */
    private String appName;

    /**
     * nlu结果中的tip值
     */
    private String tips;

    /**
     * 动作
     */
    private String action;

    /**
     * slot信息
     * 语音识别结果中的槽位信息，指识别出的语音指令里某些有效字段的信息
     */
    private List<Slot> slots;

    /**
     * 云侧语音结果返回message的headerPayload
     */
    private List<String> directivesHeaderPayload;

    /**
     * 云侧回复tts所带的headerPayload
     */
    private String ttsHeaderPayload;

    /**
     * 云侧回复displayText所带的headerPayload
     */
    private String displayTextHeaderPayload;

    /**
     * Leaves every field null, including both lists, until setters or addDirectivesHeaderPayload
     * fill them.
     */
    public NluResult() {
    }

    /**
     * 为列表添加值
     *
     * @param directivesHeaderPayload 指令属性
     */
    public void addDirectivesHeaderPayload(String directivesHeaderPayload) {
        // The list is created lazily on the first add, so a result that never receives a directive
        // keeps a null list and getDirectivesHeaderPayload returns null rather than an empty list.
        if (this.directivesHeaderPayload == null) {
            this.directivesHeaderPayload = new ArrayList<>();
        }
        // Duplicates and null entries are appended as given, in call order.
        this.directivesHeaderPayload.add(directivesHeaderPayload);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: the constructor below reads the same fields in
        // the same sequence, so adding or moving a field means changing both places at the same
        // position, or every later field is read into the wrong member.
        dest.writeString(this.asrResult);
        dest.writeString(this.intent);
        dest.writeString(this.subIntent);
        dest.writeString(this.domainType);
        dest.writeString(this.domainName);
        dest.writeString(this.recognizeContext);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.tips);
        dest.writeString(this.action);
        // writeStringList records a null list with a marker that createStringArrayList turns back
        // into null, so a result with no directives round-trips as null, not empty.
        dest.writeStringList(this.directivesHeaderPayload);
        dest.writeString(this.ttsHeaderPayload);
        dest.writeString(this.displayTextHeaderPayload);
    }

    /**
     * Reads mirror writeToParcel one for one; for example, the eleventh value read is the
     * directives list because it was the eleventh value written.
     */
    protected NluResult(Parcel in) {
        this.asrResult = in.readString();
        this.intent = in.readString();
        this.subIntent = in.readString();
        this.domainType = in.readString();
        this.domainName = in.readString();
        this.recognizeContext = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.tips = in.readString();
        this.action = in.readString();
        this.directivesHeaderPayload = in.createStringArrayList();
        this.ttsHeaderPayload = in.readString();
        this.displayTextHeaderPayload = in.readString();
    }

    public String getAction() {
        return action;
    }

    public String getAppName() {
        return appName;
    }

    public String getAsrResult() {
        return asrResult;
    }

    public List<String> getDirectivesHeaderPayload() {
        // Returns the stored list itself, so changes made by the caller and later
        // addDirectivesHeaderPayload calls are seen through the same object.
        return directivesHeaderPayload;
    }

    public String getDisplayTextHeaderPayload() {
        return displayTextHeaderPayload;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getIntent() {
        return intent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRecognizeContext() {
        return recognizeContext;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public String getSubIntent() {
        return subIntent;
    }

    public String getTips() {
        return tips;
    }

    public String getTtsHeaderPayload() {
        return ttsHeaderPayload;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAsrResult(String asrResult) {
        this.asrResult = asrResult;
    }

    public void setDirectivesHeaderPayload(List<String> directivesHeaderPayload) {
        // Stores the caller's list object; later addDirectivesHeaderPayload calls append into that
        // same list, so it must accept additions.
        this.directivesHeaderPayload = directivesHeaderPayload;
    }

    public void setDisplayTextHeaderPayload(String displayTextHeaderPayload) {
        this.displayTextHeaderPayload = displayTextHeaderPayload;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecognizeContext(String recognizeContext) {
        this.recognizeContext = recognizeContext;
    }

    public void setSlots(List<Slot> slots) {
        // Stores the given list reference as is; a null argument makes getSlots return null.
        this.slots = slots;
    }

    public void setSubIntent(String subIntent) {
        this.subIntent = subIntent;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTtsHeaderPayload(String ttsHeaderPayload) {
        this.ttsHeaderPayload = ttsHeaderPayload;
    }
}
