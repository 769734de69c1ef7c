/*
 * Turns an encrypted, segmented zip into the text of two config files. decryptFile reads the RSA
 * private key from the app assets and loads the outer zip's entries into memory. It orders the
 * entries by the number before the first dot in their names, decrypts each one and joins the
 * plaintexts in that order. The joined bytes form an inner zip, from which only common.json and
 * module.json are kept. Most failures end in an empty map rather than an exception.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.apache.commons.io.IOUtils;

/**
 * 解密压缩的配置文件
 */
public class ConfigDecryptor {
    private static final String LOG_TAG = "F-UT ";
    private static final int DEFAULT_FLAG = 1;
    /**
     * Its bytes are parsed by rsaDecrypt as a PKCS#8-encoded RSA private key.
     */
    private static final String PRIVATE_KEY_ASSET = "private.key";
    private static final String DOT_REGEX = "\\.";

    /**
     * 读取私钥
     *
     * @param context context后续通过context去读取私钥
     * @return 私钥的字节码
     */
    private static byte[] readPrivateKey(Context context) {
        // Starts empty so a missing or unreadable asset returns a zero-length array, which
        // decryptFile treats as no key.
        byte[] publicKey = new byte[0];
        try (InputStream publicKeyInputStream = context.getAssets().open(PRIVATE_KEY_ASSET)) {
            publicKey = IOUtils.toByteArray(publicKeyInputStream);
        } catch (IOException e) {
            PerceptionLog.warn(LOG_TAG, "get publicKeyStream failed");
        }
        return publicKey;
    }

    /**
     * 解密，返回common.json和module.json的内容
     *
     * @param zipFile 加密分段的zip文件
     * @param context context
     * @return common.json和module.json内容的hashmap
     */
    public static HashMap<String, String> decryptFile(File zipFile, Context context) {
        if (zipFile == null || !zipFile.exists()) {
            PerceptionLog.info(LOG_TAG, "zip file not exists");
            return new HashMap<>();
        }
        if (context == null) {
            PerceptionLog.info(LOG_TAG, "decryptFile context is null");
            return new HashMap<>();
        }
        byte[] privateKey = readPrivateKey(context);
        if (privateKey == null || privateKey.length == 0) {
            return new HashMap<>();
        }
        // 读取zip中的各个加密分段，按文件名前的序号排序
        Map<String, byte[]> copyFilesMap = new HashMap<>();
        // Keys are full entry names; a read error stops early and keeps only the entries read so
        // far.
        readZipEntries(zipFile, copyFilesMap);

        List<Map.Entry<String, byte[]>> listData = new ArrayList<>(copyFilesMap.entrySet());
        // Sorts by number, not text, so 2.bin comes before 10.bin. Each entry name must start with
        // an integer before its first dot, or parseInt throws out of decryptFile.
        listData.sort(Comparator.comparing(entry -> Integer.parseInt(entry.getKey().split(DOT_REGEX)[0])));

        List<byte[]> finalData = listData.stream().map(Map.Entry::getValue).collect(Collectors.toList());
        byte[] dataB = decryptAndConcat(privateKey, finalData);
        return extractConfigJson(dataB);
    }

    /**
     * Keeps the contents of inner entries whose base name is common.json or module.json. Lines are
     * trimmed and joined with no separator, so the three lines {, "a": 1 and } yield {"a": 1}.
     * Empty contents are not stored, and a later entry with the same name replaces an earlier one.
     * An IOException ends reading but keeps what was already stored.
     */
    private static HashMap<String, String> extractConfigJson(byte[] dataB) {
        HashMap<String, String> result = new HashMap<>();
        if (dataB == null || dataB.length == 0) {
            return result;
        }
        // 读取解压缩后common.json和module.json的数据
        try (ZipInputStream stream = new ZipInputStream(new ByteArrayInputStream(dataB));
            Source rawSource = Okio.source(stream);
            BufferedSource source = Okio.buffer(rawSource)) {
            // The BufferedSource reads through the ZipInputStream, which reports end of data at
            // the end of each entry, so the line loop stops at the entry boundary before
            // getNextEntry moves on.
            ZipEntry entry = stream.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String entryname = entry.getName();
                    // Keeps the text after the last separator, so conf/common.json matches as
                    // common.json; with no separator the index is -1 and the whole name stays.
                    int index = entryname.lastIndexOf(File.separator);
                    entryname = entryname.substring(index + 1);
                    StringBuffer sb = new StringBuffer(DEFAULT_FLAG);
                    String temp;
                    while ((temp = source.readUtf8Line()) != null) {
                        sb.append(temp.trim());
                    }
                    String content = sb.toString();
                    if ("common.json".equals(entryname) && !TextUtils.isEmpty(content)) {
                        result.put("common.json", content);
                    }
                    if ("module.json".equals(entryname) && !TextUtils.isEmpty(content)) {
                        result.put("module.json", content);
                    }
                }
                entry = stream.getNextEntry();
            }
        } catch (IOException e) {
            PerceptionLog.error(LOG_TAG, "getCommonAndModule IOException");
        }
        PerceptionLog.info(LOG_TAG, "decryptAndUnZip end");
        return result;
    }

    /**
     * Copies each outer entry's bytes through a 1 KB buffer; a repeated entry name keeps the last
     * copy.
     */
    private static void readZipEntries(File zipFile, Map<String, byte[]> copyFilesMap) {
        byte[] buffer = new byte[1024];
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry = zipInputStream.getNextEntry();

            while (entry != null) {
                try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                    String entryName = entry.getName();
                    int len;
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    copyFilesMap.put(entryName, outputStream.toByteArray());
                    zipInputStream.closeEntry();
                    entry = zipInputStream.getNextEntry();
                } catch (IOException e) {
                    PerceptionLog.error(LOG_TAG, "ByteArrayOutputStream IOException");
                    break;
                }
            }
        } catch (IOException e) {
            PerceptionLog.error(LOG_TAG, "ZipInputStream IOException");
        }
    }

    /**
     * Decrypts segments in list order and appends each plaintext; if any segment fails, the
     * partial output is dropped and an empty array is returned.
     */
    private static byte[] decryptAndConcat(byte[] privateKey, List<byte[]> data) {
        try (ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream()) {
            // Decrypt each segment and write to the output stream
            for (byte[] segment : data) {
                byte[] decryptedChunk = rsaDecrypt(segment, privateKey);
                if (decryptedChunk != null) {
                    decryptedStream.write(decryptedChunk);
                }
            }
            return decryptedStream.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            PerceptionLog.error(LOG_TAG, "decryptWithOpenssl Exception");
        }
        // 如果前面解密异常，这里返回空数据
        return new byte[0];
    }

    /**
     * Rebuilds the key from its PKCS#8 bytes on every call and decrypts one RSA-OAEP ciphertext
     * using SHA-256 and MGF1. A segment can be no longer than the key's modulus: with a 2048-bit
     * key that is 256 bytes, holding at most 190 plaintext bytes.
     */
    private static byte[] rsaDecrypt(byte[] encryptedData, byte[] privateKeyBytes)
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(encryptedData);
    }

    private ConfigDecryptor() {}
}
