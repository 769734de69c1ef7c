package com.huawei.hiassistant.voice.wakeup.bean;

/**
 * The data of an AES encryption: the plain data, the encrypted data and the IV it used.
 */
public class AesInfoBean {
    private byte[] originData;

    private byte[] encryptedData;

    private byte[] aesIv;

    public byte[] getOriginData() {
        return originData;
    }

    public void setOriginData(byte[] originData) {
        this.originData = originData;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(byte[] encryptedData) {
        this.encryptedData = encryptedData;
    }

    public byte[] getAesIv() {
        return aesIv;
    }

    public void setAesIv(byte[] aesIv) {
        this.aesIv = aesIv;
    }
}
