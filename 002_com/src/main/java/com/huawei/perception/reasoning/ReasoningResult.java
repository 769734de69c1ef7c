/*
 * Carries one extracted name and address pair. The extra string is optional and is set after
 * construction; WechatPageTask fills it from the record's getAltDir for type 0 rules.
 */
package com.huawei.perception.reasoning;

/**
 * 推理结果类
 *
 */
public class ReasoningResult {
    private String addressName;

    private String detailAddress;

    private String extra;

    public ReasoningResult(String addressName, String detailAddress) {
        this.addressName = addressName;
        this.detailAddress = detailAddress;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // Includes extra, which prints as null when it was never set.
        return "ReasoningResult{" +
                "addressName='" + addressName + '\'' +
                ", detailAddress='" + detailAddress + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
