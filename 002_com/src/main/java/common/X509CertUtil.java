package common;

import android.content.Context;
import android.util.Base64;

import log.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Checks of the certificate chain that a service package carries in its metadata: the chain is a
 * JSON array of Base64 DER certificates, the root first and the leaf last, and it must lead from
 * the trusted root certificate in the assets to the leaf that signed the package's content.
 */
public class X509CertUtil {
    private static final String TAG = "X509CertUtil";
    private static final String TRUST_CERT_ASSET = "hmsrootcas.cer";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private X509CertUtil() {
    }

    /**
     * @param certChain a JSON array of Base64 DER certificates
     * @return the certificates in their order, empty when the chain cannot be read
     */
    public static List<X509Certificate> getCertificateChain(String certChain) {
        List<X509Certificate> certs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(certChain);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < array.length(); i++) {
                byte[] der = Base64.decode(array.getString(i), Base64.DEFAULT);
                certs.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            ErrorLogger.error(TAG, "getCertificateChain failed");
            certs.clear();
        }
        return certs;
    }

    /**
     * @param context the context whose assets hold the trusted root
     * @return the trusted root certificate, null when there is none
     */
    public static X509Certificate getTrustCertificate(Context context) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(TRUST_CERT_ASSET)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (IOException | GeneralSecurityException e) {
            ErrorLogger.error(TAG, "no trusted root certificate");
            return null;
        }
    }

    /**
     * Each certificate of the chain must be valid now and signed by the one before it; the first by
     * the trusted root.
     *
     * @param root the trusted root
     * @param chain the chain, root side first
     * @return whether the chain leads from the root to its last certificate
     */
    public static boolean verifyCertificateChain(X509Certificate root, List<X509Certificate> chain) {
        if (root == null || chain == null || chain.isEmpty()) {
            return false;
        }
        PublicKey issuerKey = root.getPublicKey();
        try {
            for (int i = 0; i < chain.size(); i++) {
                X509Certificate cert = chain.get(i);
                cert.checkValidity();
                cert.verify(issuerKey);
                if (i < chain.size() - 1 && !isCertificateAuthority(cert)) {
                    ErrorLogger.error(TAG, "verifyCertificateChain failed");
                    return false;
                }
                issuerKey = cert.getPublicKey();
            }
            return true;
        } catch (GeneralSecurityException e) {
            ErrorLogger.error(TAG, "verifyCertificateChain failed");
            return false;
        }
    }

    /**
     * @param cert the certificate
     * @param commonName the expected common name (CN) of its subject
     * @return whether the subject has that common name
     */
    public static boolean checkCommonName(X509Certificate cert, String commonName) {
        return commonName.equals(getSubjectField(cert, "CN"));
    }

    /**
     * @param cert the certificate
     * @param unit the expected organizational unit (OU) of its subject
     * @return whether the subject has that organizational unit
     */
    public static boolean checkOrganizationalUnit(X509Certificate cert, String unit) {
        return unit.equals(getSubjectField(cert, "OU"));
    }

    /**
     * @param cert the signer's certificate
     * @param content the signed content
     * @param signature the Base64 signature over the content's UTF-8 bytes
     * @return whether the signature is valid
     */
    public static boolean verifySignature(X509Certificate cert, String content, String signature) {
        if (cert == null || content == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(cert.getPublicKey());
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            ErrorLogger.error(TAG, "verifySignature failed");
            return false;
        }
    }

    private static boolean isCertificateAuthority(X509Certificate cert) {
        boolean[] keyUsage = cert.getKeyUsage();
        return cert.getBasicConstraints() >= 0 && (keyUsage == null || (keyUsage.length > 5 && keyUsage[5]));
    }

    private static String getSubjectField(X509Certificate cert, String type) {
        if (cert == null) {
            return null;
        }
        // RFC 2253 form: "CN=name,OU=unit,O=org", with a backslash before a comma inside a value.
        String name = cert.getSubjectX500Principal().getName();
        for (String part : name.split("(?<!\\\\),")) {
            int eq = part.indexOf('=');
            if (eq > 0 && type.equalsIgnoreCase(part.substring(0, eq).trim())) {
                return part.substring(eq + 1).replace("\\,", ",");
            }
        }
        return null;
    }
}
