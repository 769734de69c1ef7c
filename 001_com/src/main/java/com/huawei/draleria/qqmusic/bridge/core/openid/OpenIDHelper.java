/*
 * Builds encrypted authorization requests and checks and decrypts incoming messages, using
 * RSAUtils with keys from Config. It also holds the latest authorization result for id, token and
 * expiry queries. For an outgoing request, getEncryptString signs the nonce with the private key,
 * packs nonce, sign and callbackUrl into JSON, encrypts that with the public key and
 * Base64-encodes it. For incoming data, checkQqMusicSign verifies against the public key and
 * decryptQqMusicEncryptString decrypts with the private key. Crypto exceptions are logged and
 * mapped to false or an empty string, and the getters return empty or false until
 * setQqMusicAuthResult stores a result.
 */
package com.huawei.draleria.qqmusic.bridge.core.openid;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.draleria.qqmusic.bridge.bean.MusicAuthResult;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ音乐OpenId获取时使用的工具类
 *
 */
public class OpenIDHelper {
    public static final String TAG = "MusicAuthResult ";

    /**
     * Divisor that turns milliseconds into seconds, because the expire time is compared in
     * seconds.
     */
    public static final long TIME_INTERNAL = 1000;

    public static final String CHARSET_NAME = "UTF-8";

    /**
     * Volatile, so a result stored by one thread is seen by readers on other threads.
     */
    public static volatile MusicAuthResult sMusicAuthResult = null;

    /**
     * 校验QQ音乐的签名，确保回调消息来自QQ音乐
     *
     * @param sign 签名字符串
     * @param str 原文字符串
     * @return true 来自QQ音乐合法；false 校验失败
     */
    public static boolean checkQqMusicSign(String sign, String str) {
        if (sign == null || str == null) {
            return false;
        }
        try {
            // The signature covers the UTF-8 bytes of str, and verify Base64-decodes sign itself.
            boolean isQqMusic = RSAUtils.verify(str.getBytes(StandardCharsets.UTF_8.name()),
                    Config.getPublicKey(), sign);
            LogUtils.info(TAG, "isQqMusic: {}" + isQqMusic);
            return isQqMusic;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException
                | SignatureException | UnsupportedEncodingException exception) {
            LogUtils.error(TAG, "checkQqMusicSign exception");
            return false;
        }
    }

    /**
     * 解密QQ音乐Base64编码的加密字符串
     *
     * @param encryptedString Base64编码的加密字符串
     * @return 解密后的字符串
     */
    public static String decryptQqMusicEncryptString(String encryptedString) {
        if (TextUtils.isEmpty(encryptedString)) {
            return "";
        }
        try {
            byte[] dataByte = Base64.decode(encryptedString, Base64.DEFAULT);
            byte[] decryptedBytes = RSAUtils.decryptByPrivateKey(dataByte, Config.getPrivateKey());
            // decryptByPrivateKey returns an empty array on a cipher error, which becomes an empty
            // string here.
            return (decryptedBytes != null) ? (new String(decryptedBytes, CHARSET_NAME)) : "";
        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                | NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException exception) {
            LogUtils.error(TAG, "decryptQqMusicEncryptString exception");
            return "";
        }
    }

    /**
     * 获取请求消息加密后的加密信息
     *
     * @param nonce 随机数字符串
     * @return Base64编码的加密字符串
     */
    public static String getEncryptString(String nonce) {
        if ((nonce == null) || nonce.isEmpty()) {
            return "";
        }
        String sign;
        String jsonString;
        byte[] jsonByte;
        byte[] encryptedBytes;
        try {
            // The signature covers only the nonce, not the callback URL.
            sign = RSAUtils.sign(nonce.getBytes(CHARSET_NAME), Config.getPrivateKey());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nonce", nonce);
            jsonObject.put("sign", sign);
            jsonObject.put("callbackUrl", Config.getCallbackUrl());
            jsonString = jsonObject.toString();
            jsonByte = jsonString.getBytes(CHARSET_NAME);
            // The JSON is usually longer than one RSA block, so encryptByPublicKey encrypts it in
            // 117-byte chunks and joins the ciphertext blocks.
            encryptedBytes = RSAUtils.encryptByPublicKey(jsonByte, Config.getPublicKey());
            // Base64.DEFAULT wraps the output with line breaks, and the receiver must accept them.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (JSONException | NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidKeyException | SignatureException | NoSuchPaddingException | UnsupportedEncodingException exception) {
            LogUtils.error(TAG, "getEncryptString exception:" + exception.getClass());
            return "";
        }
    }

    /**
     * 获取QQ音乐OpenId
     *
     * @return OpenId
     */
    public static String getQqMusicOpenId() {
        if (sMusicAuthResult == null) {
            return "";
        }
        return sMusicAuthResult.getOpenId();

    }

    /**
     * 获取QQ音乐OpenToken
     *
     * @return OpenToken
     */
    public static String getQqMusicOpenToken() {
        if (sMusicAuthResult == null) {
            return "";
        }
        return sMusicAuthResult.getOpenToken();
    }

    /**
     * 设置QQ音乐OpenId相关信息
     *
     * @param musicAuthResult 授权数据
     */
    public static void setQqMusicAuthResult(MusicAuthResult musicAuthResult) {
        sMusicAuthResult = musicAuthResult;
    }

    /**
     * 获取QQ音乐OpenId是否激活
     *
     * @return true 已激活 ;false 未激活
     */
    public static boolean isQqMusicOpenIdActived() {
        if (sMusicAuthResult == null) {
            return false;
        }
        LogUtils.info(TAG, sMusicAuthResult.toString());
        // For example, 5,500 ms becomes 5 seconds; an expireTime of 6 counts as active, while 5
        // does not.
        long currentTime = System.currentTimeMillis() / TIME_INTERNAL;
        long expireTime = sMusicAuthResult.getExpireTime();
        LogUtils.info(TAG, "currentTime: {}" + currentTime + " , expireTime: { }" + expireTime);
        // The comparison is strict, so a result whose expire second equals the current second
        // counts as expired.
        return currentTime < expireTime;
    }
}
