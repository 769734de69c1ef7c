package com.huawei.security.pkisdk;

/**
 * This class defines operations for calling certificate service.
 */
public interface PKIAuthClient {
    /**
     * Get an instance of builder
     *
     * @return Instance of builder
     */
    public static PKIAuthClientBuilder getBuilder() {
        // The builder is a single shared instance, so every call returns the same builder and,
        // through it, the same client. That client is null when the implementation class could not
        // be loaded or created, so callers must check it before use.
        return PKIAuthClientBuilder.getInstance();
    }

    /**
     * Get application authorization certificate chain,
     * if application certificate chain is not created, new certificate chain is created.
     *
     * @param alias Certificate name
     * @return If application certificate chain is existed, will return application certificate chain info,
     * if application certificate chain is not existed, will return "".
     */
    String getAppAuthCert(String alias);

    /**
     * Creates a signature with the private key of the application authorization certificate.
     *
     * @param msg   Text info to be signed.
     * @param alias Certificate name
     * @return If sign text info success,will return signature,
     * if sign text info failed,will return byte[0].
     */
    byte[] sign(byte[] msg, String alias);

    /**
     * Encrypt message entrance,
     * Encrypt input message:msg,
     * The public key of the app authorization certificate is used for encryption.
     *
     * @param msg   Text info to be encrypted.
     * @param alias Certificate name
     * @return If encrypt text info success,will return ciphertext byte array,
     * if encrypt text info failed,will return byte[0].
     */
    byte[] encryptMsg(byte[] msg, String alias);

    /**
     * Decrypt the ciphertext,
     * using the private key of the app authorization certificate.
     *
     * @param msg   Text info to be decrypted.
     * @param alias Certificate name
     * @return If decrypt text info success,will return plaintext byte array,
     * if decrypt text info failed,will return byte[0].
     */
    byte[] decryptCipher(byte[] msg, String alias);

    /**
     * Delete cert chain.
     *
     * @param alias Certificate name
     * @return If delete cert chain success,will return true,
     * If delete cert chain failed,will return false.
     */
    boolean deleteCertChain(String alias);
}
