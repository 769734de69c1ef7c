/*
 * Provides static RSA helpers that work on Base64-encoded keys: SHA256withRSA signing and
 * verification, plus block-wise encryption and decryption with RSA/ECB/PKCS1Padding. Each call
 * decodes its key string, builds a key with KeyFactory (PKCS8 for private keys, X.509 for public
 * keys) and then runs a Signature or Cipher. Plaintext is encrypted in 117-byte chunks and
 * ciphertext is decrypted in 128-byte blocks, which matches a 128-byte modulus less 11 bytes of
 * PKCS#1 padding. Cipher errors do not reach the caller: decryption returns an empty array, while
 * encryption returns the blocks finished so far.
 */
package com.huawei.draleria.qqmusic.bridge.core.openid;

import android.util.Base64;

import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加解密工具类
 *
 */
public class RSAUtils {

    /**
     * 加密算法RSA
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * 获取公钥的key
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";

    /**
     * 加解密算法及填充方式
     */
    public static final String CIHPER_KEY = "RSA/ECB/PKCS1Padding";

    /**
     * 获取私钥的key
     */
    public static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * RSA最大加密明文大小
     */
    public static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * RSA最大解密密文大小
     */
    public static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * <p>
     *     用私钥对信息生成数字签名
     * </p>
     *
     * @param data 待签名数据
     * @param privateKey 私钥(BASE64编码)
     * @return 签名(BASE64编码)
     * @throws InvalidKeyException 无效键异常
     * @throws NoSuchAlgorithmException 异常
     * @throws SignatureException 异常
     * @throws InvalidKeySpecException 无效的密钥规格异常
     */
    public static String sign(byte[] data, String privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec
                = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));

        // 根据指定的编码密钥、算法返回生成的公钥、私钥对的密钥工厂
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // generatePrivate throws InvalidKeySpecException when the decoded bytes are not a PKCS8
        // structure, and the caller sees that exception.
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

        // 用私钥初始化签名
        signature.initSign(privateK);
        signature.update(data);

        // The signature is encoded with DEFAULT flags, which include line breaks, and verify
        // decodes with the same flags.
        return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
    }

    /**
     * <p>
     * 校验数字签名
     * </p>
     *
     * @param data 原始数据
     * @param publicKey 公钥(BASE64编码)
     * @param sign 签名
     * @return true 成功 ;false 失败
     * @throws InvalidKeyException 无效键异常
     * @throws NoSuchAlgorithmException 异常
     * @throws SignatureException 异常
     * @throws InvalidKeySpecException 无效的密钥规格异常
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));

        // KEY_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, otherwise
        // InvalidKeySpecException is thrown.
        PublicKey publicKeyTmp = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKeyTmp);
        // Data is hashed with SHA-256 inside Signature, so input of any length works here.
        signature.update(data);

        // 验证签名是否正常
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }


    /**
     * <p>
     * 用私钥解密
     * </p>
     *
     * @param data 已加密数据
     * @param key 私钥(BASE64编码)
     * @return 解密后的数据
     * @throws NoSuchAlgorithmException 异常
     * @throws InvalidKeySpecException 异常
     * @throws InvalidKeyException 异常
     * @throws NoSuchPaddingException 异常
     */
    public static byte[] decryptByPrivateKey(byte[] data, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // 对密钥进行Base64解码
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        // doFinal returns the cipher to its initialized state after each call, so one init serves
        // every block in the loop.
        cipher.init(Cipher.DECRYPT_MODE, privateK);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        // 对数据分段解密，出错时返回空数据
        int i = 0;
        byte[] decryptedData;
        try {
            // For example, 256 bytes of input are decrypted as two 128-byte blocks at offsets 0
            // and 128, and their plaintexts are joined in order.
            while (inputLen - offSet > 0) {
                byte[] cache;
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is derived from the count of blocks done, so after block i it is i
                // times 128.
                offSet = i * MAX_DECRYPT_BLOCK;
            }
        } catch (BadPaddingException | IllegalBlockSizeException exception) {
            LogUtils.error("ContentValues", "cipher error: " + exception.getMessage());
            // The stream is cleared so that a failure yields an empty array instead of partial
            // plaintext.
            out.reset();
        } finally {
            // The finally block runs after the catch, so decryptedData is always assigned before
            // the return.
            decryptedData = out.toByteArray();
            try {
                out.close();
            } catch (IOException exception) {
                LogUtils.error("ContentValues", "io error: ");
            }
        }
        return decryptedData;
    }

    /**
     * <p>
     * 用公钥加密
     * </p>
     *
     * @param data 源数据
     * @param key 公钥(BASE64编码)
     * @return 加密后的数据
     * @throws NoSuchAlgorithmException 异常
     * @throws InvalidKeySpecException 异常
     * @throws InvalidKeyException 异常
     * @throws NoSuchPaddingException 异常
     */
    public static byte[] encryptByPublicKey(byte[] data, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // 对公钥进行Base64解码
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        // 对数据分段加密，出错时返回已加密的部分
        int i = 0;
        byte[] encryptedData;
        try {
            // For example, 250 bytes of input become chunks of 117, 117 and 16 bytes, and each
            // chunk produces one ciphertext block of modulus length.
            while (inputLen - offSet > 0) {
                byte[] cache;
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset advances in whole chunks of 117 bytes, so the last chunk holds
                // whatever remains.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
        } catch (BadPaddingException | IllegalBlockSizeException exception) {
            // Unlike decryption, the stream is not reset here, so the caller receives the
            // ciphertext of the chunks that succeeded.
            LogUtils.error("ContentValues", "cipher error: " + exception.getClass());
        } finally {
            // This runs on both the normal and the error path, so encryptedData always holds the
            // stream contents at that point.
            encryptedData = out.toByteArray();
            try {
                out.close();
            } catch (IOException exception) {
                LogUtils.error("ContentValues", "io error: ");
            }
        }
        return encryptedData;
    }
}
