/*
 * Wraps a hardware-backed Android keystore behind the client interface, keeping one RSA key pair
 * per alias for signing or OAEP encryption. A static block installs the keystore provider by
 * reflection, and every operation then opens the "HwKeystore" keystore and looks up the alias.
 * getAppAuthCert finds or generates a signing key, checks the leaf certificate's validity, proves
 * key possession by signing a random challenge and verifying it, and returns the chain as Base64
 * text. encryptMsg generates an encryption key on demand, while sign and decryptCipher need an
 * existing private key entry. Every failure is logged and returns an empty result instead of
 * throwing.
 */
package com.huawei.security.pkisdk;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.DestroyFailedException;

/**
 * This class implements operations for calling huks certificate service.
 */
public class PKIAuthClientImpl implements PKIAuthClient {
    public static final int DEFAULT_FLAG = 0x0000;

    private static final String TAG = "PKIAuthClientImpl";

    /**
     * Splits a 32-character dashless UUID hex string in two: createKeySpec Base64-decodes the
     * first 12 characters into the attestation challenge, and verifyChallenge signs the remaining
     * 20.
     */
    private static final int DIGEST_STRING_LEN = 12;

    /**
     * Serializes getAppAuthCert, so two callers cannot both find no chain and generate keys for
     * the same alias at once.
     */
    private static final Object CERT_LOCK = new Object();

    /**
     * Serializes generateEncryptKey only; sign, decryptCipher and deleteCertChain take no lock.
     */
    private static final Object ENCRYPT_LOCK = new Object();

    static {
        // Runs once, when the class is first initialized. Failures are only logged, so later
        // lookups of the provider or keystore by name throw GeneralSecurityException subclasses,
        // which each method catches and turns into an empty result.
        try {
            final Class<?> hwUniversalKeyStoreProviderClass
                    = Class.forName("com.huawei.security.keystore.HwUniversalKeyStoreProvider");
            final Method installMethod = hwUniversalKeyStoreProviderClass.getMethod("install");
            // install is looked up with no parameters and invoked with a null target, so it must
            // be a static no-argument method.
            installMethod.invoke(null);
            Log.i(TAG, "HwUniversalKeyStore: install success.");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "HwUniversalKeyStore: no found.");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "HwUniversalKeyStore: function not found.");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "HwUniversalKeyStore: can not access.");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "HwUniversalKeyStore: invocation target exception.");
        }
    }

    @Override
    public String getAppAuthCert(String alias) {
        synchronized (CERT_LOCK) {
            Log.i(TAG, "Generate certificate chain with alias.");
            if (isAliasInvalid(alias)) {
                return "";
            }

            // Returns the stored chain when one exists and its leaf is not expired, otherwise
            // generates a new signing key pair; an empty array means both paths failed.
            Certificate[] certArray = getCertChain(alias);
            if (certArray.length == 0) {
                Log.e(TAG, "Get certificate chain failed.");
                return "";
            }

            // Rechecks the leaf's validity period. A chain whose leaf is not X509 skips this
            // check; an expired one is deleted and regenerated once, and a second failure returns
            // "".
            try {
                Certificate attestationCert = certArray[0];
                if (attestationCert instanceof X509Certificate) {
                    ((X509Certificate) attestationCert).checkValidity();
                }
            } catch (CertificateExpiredException | CertificateNotYetValidException ex) {
                Log.e(TAG, "Certificate is expired.");
                deleteCertChain(alias);
                certArray = getCertChain(alias);
                if (certArray.length == 0) {
                    Log.e(TAG, "Get certificate chain failed.");
                    return "";
                }
            }

            // buildAuthString leaves out the last certificate, so fewer than two would produce
            // nothing to return.
            if (certArray.length < 2) {
                Log.e(TAG, "The number of certificates is not right " + certArray.length);
                return "";
            }

            // Fails unless the key under this alias can sign a fresh challenge that the leaf's
            // public key verifies; on a mismatch verifyChallenge also deletes the entry.
            if (!verifyChallenge(certArray[0], alias)) {
                Log.e(TAG, "The attestation certificate is invalid");
                return "";
            }

            return buildAuthString(certArray);
        }
    }

    @Override
    public byte[] sign(byte[] msg, String alias) {
        Log.i(TAG, "Begin to sign text info");
        if (msg == null || msg.length == 0) {
            Log.e(TAG, "Signature text is invalid");
            return new byte[0];
        }

        if (isAliasInvalid(alias)) {
            return new byte[0];
        }

        // Declared outside the try so the finally block can destroy the key whether signing
        // succeeds or throws.
        PrivateKey privateKey = null;
        try {
            KeyStore ks = KeyStore.getInstance("HwKeystore");
            ks.load(null);
            Entry entry = ks.getEntry(alias, null);
            if (!(entry instanceof PrivateKeyEntry)) {
                Log.e(TAG, "Entry is not existence, the alias is " + alias);
                return new byte[0];
            }

            PrivateKeyEntry pkEntry = (PrivateKeyEntry) entry;
            // RSA-PSS with SHA-256 matches the padding and digest that createKeySpec sets for SIGN
            // keys; verifySignature checks with the same algorithm name.
            Signature signature = Signature.getInstance("SHA256withRSA/PSS", "HwUniversalKeyStoreProvider");
            privateKey = pkEntry.getPrivateKey();
            signature.initSign(privateKey);
            signature.update(msg);
            return signature.sign();
        } catch (GeneralSecurityException | IOException | ProviderException e) {
            Log.e(TAG, "Sign challenge error, have a general security exception.");
        } finally {
            // Runs on every path once a key was fetched, including the successful return; a failed
            // destroy is only logged and does not change the result.
            if (privateKey != null) {
                try {
                    privateKey.destroy();
                } catch (DestroyFailedException ex) {
                    Log.w(TAG, "Destroy private key failed!");
                }
            }
        }
        return new byte[0];
    }

    @Override
    public byte[] encryptMsg(byte[] msg, String alias) {
        Log.i(TAG, "Begin to encrypt message");
        if (msg == null || msg.length == 0) {
            Log.e(TAG, "Encryption message is invalid");
            return new byte[0];
        }

        if (isAliasInvalid(alias)) {
            return new byte[0];
        }

        // Creates an ENCRYPT key pair when the alias has no valid chain. An existing valid chain
        // is reused whatever purpose it was generated with.
        if (!generateEncryptKey(alias)) {
            Log.e(TAG, "Get encrypt key pair failed");
            return new byte[0];
        }

        try {
            KeyStore ks = KeyStore.getInstance("HwKeystore");
            ks.load(null);
            Entry entry = ks.getEntry(alias, null);
            if (!(entry instanceof PrivateKeyEntry)) {
                Log.e(TAG, "PrivateKeyEntry is not exist， need generate a new");
                return new byte[0];
            }

            Certificate[] certArray = ks.getCertificateChain(alias);
            // The leaf certificate holds the public half of the key pair for this alias.
            PublicKey publicKey = certArray[0].getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            // OAEP uses SHA-256 as the message digest and SHA-1 inside MGF1; decryptCipher passes
            // identical parameters, and ciphertext only decrypts when both sides agree.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            cipher.update(msg);
            return cipher.doFinal();
        } catch (GeneralSecurityException | IOException | ProviderException e) {
            Log.e(TAG, "Encrypt message failed, the detail:" + e.getMessage());
        }
        return new byte[0];
    }

    @Override
    public byte[] decryptCipher(byte[] msg, String alias) {
        Log.i(TAG, "Begin to decrypt cipher text");
        if (msg == null || msg.length == 0) {
            Log.e(TAG, "Decryption message is invalid");
            return new byte[0];
        }

        if (isAliasInvalid(alias)) {
            return new byte[0];
        }

        try {
            KeyStore ks = KeyStore.getInstance("HwKeystore");
            ks.load(null);
            Log.i(TAG, "Load  keystore success!");
            Entry entry = ks.getEntry(alias, null);
            // getEntry returns null for an unknown alias, which is logged apart from an entry of
            // another kind.
            if (entry == null) {
                Log.w(TAG, "Entry is not existence");
                return new byte[0];
            }
            if (!(entry instanceof PrivateKeyEntry)) {
                Log.w(TAG, "Not an instance of a PrivateKeyEntry");
                return new byte[0];
            }

            PrivateKeyEntry privateKeyEntry = (PrivateKeyEntry) entry;
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            // Unlike encryption, the provider is named because the private key lives in the
            // keystore and is used through that provider.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding",
                    "HwUniversalKeyStoreProvider");
            cipher.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            cipher.update(msg);
            return cipher.doFinal();
        } catch (GeneralSecurityException | IOException | ProviderException e) {
            Log.e(TAG, "Decrypt Cipher failed, the detail: " + e.getMessage());
        }
        return new byte[0];
    }

    @Override
    public boolean deleteCertChain(String alias) {
        Log.i(TAG, "Start to delete cert chain.");
        // An invalid alias returns true without touching the keystore, so callers cannot tell it
        // apart from a real deletion.
        if (isAliasInvalid(alias)) {
            Log.i(TAG, "Certificate alias name is invalid");
            return true;
        }

        try {
            KeyStore ks = KeyStore.getInstance("HwKeystore");
            ks.load(null);
            // Removes the key pair and its certificate chain together, since both sit under the
            // one alias.
            ks.deleteEntry(alias);
            return true;
        } catch (KeyStoreException e) {
            Log.e(TAG, "Delete cert chain error, have a KeyStoreException.");
        } catch (CertificateException e) {
            Log.e(TAG, "Delete cert chain error, have a CertificateException.");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Delete cert chain error, have a NoSuchAlgorithmException.");
        } catch (IOException e) {
            Log.e(TAG, "Delete cert chain error, have a IOException.");
        }
        return false;
    }

    /**
     * Builds the generation parameters for an RSA key pair under this alias, valid from now for
     * ten years, with a fresh random attestation challenge and no user authentication.
     */
    private AlgorithmParameterSpec createKeySpec(String alias, Purpose purpose) {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 10);

        String challenge = UUID.randomUUID().toString().replace("-", "");
        // A hex character is also a valid Base64 character, so the 12 characters always decode
        // cleanly: 12 characters × 6 bits = 72 bits = 9 challenge bytes.
        byte[] challengeBytes = Base64.decode(challenge.substring(0, DIGEST_STRING_LEN), Base64.NO_WRAP);

        KeyGenParameterSpec.Builder builder = null;
        // ENCRYPT keys get OAEP padding and SIGN keys get PSS padding; the cipher and signature
        // algorithms used later must match these.
        switch (purpose) {
            case ENCRYPT:
                builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
                builder = builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP);
                break;
            case SIGN:
                builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
                builder = builder.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS);
                break;
            default:
                break;
        }

        // SHA-256 is the only digest allowed for both purposes, matching the SHA-256 used by sign,
        // encryptMsg and decryptCipher.
        return builder.setDigests(KeyProperties.DIGEST_SHA256)
                .setCertificateSerialNumber(BigInteger.valueOf(1337))
                .setCertificateNotBefore(start.getTime()).setCertificateNotAfter(end.getTime())
                .setAttestationChallenge(challengeBytes)
                .setUserAuthenticationRequired(false).build();
    }

    /**
     * Joins the Base64 (no line wrap) DER encoding of every certificate except the last, separated
     * by ";"; a three-certificate chain yields "b64(c0);b64(c1)".
     */
    private String buildAuthString(Certificate[] certChain) {
        StringBuilder authSb = new StringBuilder(0);
        try {
            // The bound length - 1 leaves out the final certificate in the chain.
            for (int i = 0; i < certChain.length - 1; i++) {
                Certificate cert = certChain[i];
                if (cert == null) {
                    Log.e(TAG, "One of certificates is null.");
                    return "";
                }
                authSb.append(Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
                authSb.append(";");
            }
            // Removes the separator after the last appended certificate; callers pass at least two
            // certificates, so at least one was appended and the builder is not empty.
            authSb.deleteCharAt(authSb.length() - 1);
            Log.i(TAG, "Build authorization success.");
            return authSb.toString();
        } catch (CertificateEncodingException ex) {
            Log.e(TAG, "Build authorization error, have a certificate encoding exception");
        }
        return "";
    }

    /**
     * Generate certificate chain with alias.
     *
     * @param alias Certificate name
     * @return certificate chain, or an empty array on failure
     */
    private Certificate[] getCertChain(String alias) {
        // Reuses a valid stored chain through hasCertChain and otherwise generates a SIGN key
        // pair, then reads back the chain the keystore created with it.
        Log.i(TAG, "Start to generate certificate chain.");
        try {
            List<Certificate> certChain = new ArrayList<Certificate>(0);
            // hasCertChain fills the list only when it returns true; when the leaf is expired it
            // has already deleted the old entry, so generation starts fresh.
            if (hasCertChain(alias, certChain)) {
                Certificate[] certArray = new Certificate[certChain.size()];
                certChain.toArray(certArray);
                return certArray;
            }

            Log.i(TAG, "Start to generate a new certificate chain.");
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                    "HwUniversalKeyStoreProvider");
            kpg.initialize(createKeySpec(alias, Purpose.SIGN));
            kpg.generateKeyPair();

            KeyStore ks = KeyStore.getInstance("HwKeystore");
            ks.load(null);
            Log.i(TAG, "Generate certificate chain successfully.");
            // Generating the key pair stores it with its certificate chain under the alias, so the
            // keystore is reloaded to read that chain back.
            return ks.getCertificateChain(alias);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Generate certificate chain error, detail: " + e.getMessage());
        } catch (ProviderException e) {
            // Kept separate from GeneralSecurityException because the keystore reports an
            // unsupported device through this unchecked exception.
            Log.w(TAG, "Device dose not support HUKS, detail: " + e.getMessage());
        }
        return new Certificate[0];
    }

    /**
     * Returns true when a usable chain already exists or a new ENCRYPT key pair was generated, and
     * false on any keystore or provider error.
     */
    private boolean generateEncryptKey(String alias) {
        Log.i(TAG, "Start to generate encryption certificate");
        synchronized (ENCRYPT_LOCK) {
            try {
                List<Certificate> certChain = new ArrayList<Certificate>(0);
                boolean bRet = hasCertChain(alias, certChain);
                if (bRet) {
                    return true;
                }

                Log.i(TAG, "Start to generate a new encryption certificate.");
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                        "HwUniversalKeyStoreProvider");
                kpg.initialize(createKeySpec(alias, Purpose.ENCRYPT));
                kpg.generateKeyPair();
                return true;
            } catch (GeneralSecurityException e) {
                Log.e(TAG, "Generate certificate chain error, have a general security exception, the detail: " +
                        e.getMessage());
            } catch (ProviderException e) {
                Log.w(TAG, "Device dose not support HUKS.");
            } catch (IOException e) {
                Log.e(TAG, "Generate certificate chain error, have an IOException, the detail: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Check certificate chain is existence or not.
     *
     * @param alias     Certificate name
     * @param certChain Certificate
     * @return if certificate chain is existence or not.
     */
    private boolean hasCertChain(String alias, List<Certificate> certChain)
            throws GeneralSecurityException, IOException {
        // Copies the stored chain into certChain and returns true when it can be reused; returns
        // false when it is missing, too short, or expired (an expired chain is deleted first).
        Log.i(TAG, "Check certificate chain is existence or not.");
        KeyStore ks = KeyStore.getInstance("HwKeystore");
        ks.load(null);
        Certificate[] certs = ks.getCertificateChain(alias);
        // getCertificateChain returns null for an unknown alias; a chain of one certificate is
        // treated the same way.
        if (certs == null || certs.length < 2) {
            Log.i(TAG, "certificate chain is not existence, need to generate new one.");
            return false;
        }

        Certificate keyAttestationCert = certs[0];
        if (keyAttestationCert instanceof X509Certificate) {
            X509Certificate keyCert = (X509Certificate) keyAttestationCert;
            if (isCertValid(keyCert)) {
                Log.i(TAG, "Certificate chain is existence, skip to generate new one.");
                certChain.addAll(Arrays.asList(certs));
                return true;
            } else {
                Log.i(TAG, "Certificate is invalid");
                // Deleting here lets the caller generate a new key under the same alias without a
                // clash.
                deleteCertChain(alias);
            }
        } else {
            // A leaf that is not X509 has no validity dates to check, so the chain is accepted as
            // it is.
            Log.e(TAG, "Fail to change keyAttentionCert to X509!");
            certChain.addAll(Arrays.asList(certs));
            return true;
        }
        return false;
    }

    /**
     * Proves the key under this alias matches the certificate: signs 20 random bytes with sign and
     * checks the result against the certificate's public key.
     */
    private boolean verifyChallenge(Certificate cert, String alias) {
        String challenge = UUID.randomUUID().toString().replace("-", "");
        // The characters after index 12 of the 32-character hex string give 20 ASCII characters,
        // hence 20 bytes.
        byte[] txt = challenge.substring(DIGEST_STRING_LEN).getBytes(StandardCharsets.UTF_8);
        byte[] signature = sign(txt, alias);
        if (signature.length == 0) {
            Log.e(TAG, "The number of signature challenge is 0");
            return false;
        }
        if (!verifySignature(cert.getPublicKey(), signature, txt)) {
            Log.e(TAG, "Verify signature failed.");
            // A signature that does not verify means key and certificate do not match, so the
            // entry is removed and the next getAppAuthCert call generates a new one.
            deleteCertChain(alias);
            return false;
        }
        return true;
    }

    private boolean isCertValid(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateExpiredException e) {
            Log.e(TAG, "isCertificateValidity : certificate expired exception.");
        } catch (CertificateNotYetValidException e) {
            Log.e(TAG, "isCertificateValidity : certificate not yet valid exception.");
        }
        return false;
    }

    private boolean verifySignature(PublicKey pubKey, byte[] sign, byte[] text) {
        try {
            // No provider is named, so verification runs in a default provider using only the
            // public key.
            Signature signature = Signature.getInstance("SHA256withRSA/PSS");
            signature.initVerify(pubKey);
            signature.update(text);
            return signature.verify(sign);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Verify signature error, have a NoSuchAlgorithmException.");
        } catch (SignatureException e) {
            Log.e(TAG, "Verify signature error, have a SignatureException.");
        } catch (InvalidKeyException | ProviderException e) {
            Log.e(TAG, "Verify signature error, have a InvalidKeyException or ProviderException.");
        }
        return false;
    }

    /**
     * Rejects null, blank (only whitespace), or longer than 48 characters; the length limit is
     * checked on the untrimmed string, so surrounding spaces count.
     */
    private boolean isAliasInvalid(String alias) {
        if (alias == null) {
            Log.e(TAG, "Certificate alias is null.");
            return true;
        }

        if (alias.trim().length() == 0) {
            Log.e(TAG, "Certificate alias is empty.");
            return true;
        }

        if (alias.length() > 48) {
            Log.e(TAG, "Certificate alias length exceeds 48.");
            return true;
        }

        return false;
    }

    /**
     * Indicates key use.
     */
    private enum Purpose {
        /**
         * Chooses the key purposes and padding that createKeySpec sets on the key pair.
         */
        SIGN, ENCRYPT
    }
}
