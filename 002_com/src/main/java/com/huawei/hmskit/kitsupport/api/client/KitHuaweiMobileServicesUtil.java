/*
 * Finds which installed package provides the Huawei Mobile Services core service and reports
 * whether it is usable. findHmsPackage asks the package manager for services that answer the
 * aidlservice intent and keeps the first one whose metadata signer and certificate chain pass
 * verifySignature. getHMSPackageName falls back to a package chosen by device type when none
 * passes. isHuaweiMobileServicesAvailable turns the package state and version code into 0 to 3.
 * The static hmsPackageName is shared state: getHMSPackageName and checkHmsVersion overwrite it on
 * every check.
 */
package com.huawei.hmskit.kitsupport.api.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.KitUtil;
import app.util.Preconditions;
import common.X509CertUtil;

import com.huawei.hmskit.pm.PackageManagerHelper;

import log.ErrorLogger;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

public abstract class KitHuaweiMobileServicesUtil {

    /**
     * Holds the most recent lookup result; after a failed search it is null until checkHmsVersion
     * assigns its own fallback.
     */
    private static String hmsPackageName;

    /**
     * Returns 3 for a disabled package, otherwise compares the installed version code with
     * minVersion; a NOT_INSTALLED state is expected to be handled by the caller first.
     */
    private static int checkHmsVersion(Context context, PackageManagerHelper.PackageStates status, boolean allowHmsMinVersionZero, int minVersion) {
        ErrorLogger.info("MobileServicesUtil", "check HMS Installed");
        if (PackageManagerHelper.PackageStates.DISABLED.equals(status)) {
            return 3;
        }
        // Repeats the package lookup, so the name compared here is resolved again rather than
        // taken from the caller.
        hmsPackageName = getHMSPackageName(context);
        // getHMSPackageName returns null only for a null context, so this fallback applies only in
        // that case.
        if (hmsPackageName == null) {
            hmsPackageName = "com.huawei.hwid";
        }
        // getting the versionCode form PackageInfo
        int gmsBasicVersion = (new PackageManagerHelper(context)).getPackageVersionCode(hmsPackageName);
        ErrorLogger.info("MobileServicesUtil", "connect versionCode:" + gmsBasicVersion);
        // For example, installed 30000000 and minVersion 40000000 gives 2; equal values give 0.
        return gmsBasicVersion < minVersion ? 2 : 0;
    }

    /**
     * Reads the device type from the system property ro.build.characteristics.
     *
     * @return device type, "default" if not set
     */
    private static String getDeviceType() {

        // The system property gives device types such as "tv" or "watch"; an unset property yields
        // "default".
        String deviceType = KitUtil.getSystemProperty("ro.build.characteristics", "default");
        ErrorLogger.warn("MobileServicesUtil", "device type:" + deviceType);

        return deviceType;
    }

    public static String getHMSPackageName(Context context)  {
        if (context == null) {
            ErrorLogger.warn("MobileServicesUtil", "context is null");
            return null;
        }
        // Stores the verified package, or null, in the shared static field before the fallback
        // below is applied.
        hmsPackageName = findHmsPackage(context);
        ErrorLogger.info("MobileServicesUtil", "Succeed to find HMS apk: " + hmsPackageName);
        String packageName = hmsPackageName;
        // fall back to the default package based on device type
        return packageName == null ? getDefaultHmsPackage() : packageName;
    }

    /**
     * Check whether Huawei Mobile Services is available
     *
     * @param context       context
     * @param minApkVersion minimum required version code
     * @return 0 if available, 1 if missing, 2 if the version is too low, 3 if disabled
     */

    public static int isHuaweiMobileServicesAvailable(Context context, int minApkVersion) {

        // Fails at once on a null context, before any package lookup.
        Preconditions.requireNonNull(context, "context must not be null.");

        PackageManagerHelper instance = new PackageManagerHelper(context);
        // The state is read for the verified package or for the device-type default, so a device
        // without a verified package is still checked under the default name.
        PackageManagerHelper.PackageStates status = instance.getPackageStates(getHMSPackageName(context));
        ErrorLogger.info("MobileServicesUtil", "HMS status is: " + status);

        // A missing package returns 1 right away; every other state, DISABLED included, goes on to
        // checkHmsVersion.
        if (PackageManagerHelper.PackageStates.NOT_INSTALLED.equals(status)) {
            int errorCode = 1;
            ErrorLogger.warn("MobileServicesUtil", "SERVICE_MISSING");
            return errorCode;
        }

        return checkHmsVersion(context, status, false, minApkVersion);
    }


    /**
     * Checks run in order: both strings non-empty, the chain parses to at least one certificate,
     * the chain verifies against the trusted root, the leaf CN and OU match fixed values, and
     * finally the signature over rawContent. The first check that fails returns false.
     */
    private static boolean verifySignature(Context context, String rawContent, String signer, String certChain) {
        if (!TextUtils.isEmpty(signer) && !TextUtils.isEmpty(certChain)) {
            List<X509Certificate> certChainList = X509CertUtil.getCertificateChain(certChain);
            if (certChainList.size() == 0) {
                ErrorLogger.error("MobileServicesUtil", "certChain is empty");
                return false;
            } else {
                if (!X509CertUtil.verifyCertificateChain(X509CertUtil.getTrustCertificate(context), certChainList)) {
                    ErrorLogger.error("MobileServicesUtil", "failed to verify cert chain");
                    return false;
                } else {
                    // The leaf is taken as the last element, so the parsed chain must end with the
                    // signing certificate.
                    X509Certificate leafCert = certChainList.get(certChainList.size() - 1);
                    if (!X509CertUtil.checkCommonName(leafCert, "Huawei CBG HMS")) {
                        ErrorLogger.error("MobileServicesUtil", "CN is invalid");
                        return false;
                    } else if (!X509CertUtil.checkOrganizationalUnit(leafCert, "Huawei CBG Cloud Security Signer")) {
                        ErrorLogger.error("MobileServicesUtil", "OU is invalid");
                        return false;
                    } else if (!X509CertUtil.verifySignature(leafCert, rawContent, signer)) {
                        ErrorLogger.error("MobileServicesUtil", "signature is invalid: " + rawContent);
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            ErrorLogger.error("MobileServicesUtil", "args is invalid");
            return false;
        }
    }

    private static String findHmsPackage(@NonNull Context context)  {
        try {
            Intent intent = new Intent("com.huawei.hms.core.aidlservice");
            PackageManager pm = context.getPackageManager();
            // Asking for both direct-boot-aware and unaware components finds the service whether
            // or not the user has unlocked the device.
            List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_META_DATA
                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.MATCH_DIRECT_BOOT_AWARE);

            String pkgName;
            if (services != null && services.size() != 0) {
                Iterator<ResolveInfo> iterator = services.iterator();

                ResolveInfo resolveInfo;
                Bundle metaData;
                // The loop ends only through a return: null once candidates run out, or the
                // package name of the first one that verifies.
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    resolveInfo = iterator.next();
                    pkgName = resolveInfo.serviceInfo.applicationInfo.packageName;
                    // Packages with this prefix are skipped silently, before their metadata is
                    // read.
                    if (pkgName.startsWith("com.huawei.himovie")) {
                        continue;
                    }

                    metaData = resolveInfo.serviceInfo.metaData;
                    if (metaData == null) {
                        ErrorLogger.error("MobileServicesUtil", "skip package" + pkgName + " for metadata is null");
                        continue;
                    }

                    if (!metaData.containsKey("hms_app_signer")) {
                        ErrorLogger.error("MobileServicesUtil", "skip package" + pkgName + " for no signer");
                        continue;
                    }

                    if (!metaData.containsKey("hms_app_cert_chain")) {
                        ErrorLogger.error("MobileServicesUtil", "skip package" + pkgName + " for no cert chain");
                        continue;
                    }

                    // The signed content joins the package name and its installed signature with
                    // "&", e.g. "com.huawei.hwid&" followed by the signature string.
                    String rawStr = pkgName + "&" + new PackageManagerHelper(context).getPackageSignature(pkgName);

                    if (!verifySignature(context, rawStr, metaData.getString("hms_app_signer"), metaData.getString("hms_app_cert_chain"))) {
                        ErrorLogger.error("MobileServicesUtil", "checkSinger failed");
                        continue;
                    }

                    // The first candidate that verifies wins, so the result follows the order the
                    // package manager returns.
                    return pkgName;
                } while (true);
            } else {
                return null;
            }

        } catch (IllegalArgumentException exp) {
            // An IllegalArgumentException from the query or checks is logged and the method falls
            // through to return null.
            ErrorLogger.warn("MobileServicesUtil", "getHmsPackageName failed");
        }

        return null;
    }

    private static String getDefaultHmsPackage()
    {
        String deviceType = getDeviceType();
        String packageName;
        // Only "tv" and "mobiletv" map to their own packages; every other type, unknown ones
        // included, gets com.huawei.hwid.
        switch (deviceType) {
            case "tv":
                packageName = "com.huawei.hwid.tv";
                break;
            case "mobiletv":
                packageName = "com.huawei.hms";
                break;
            case "watch":
            case "tablet":
            case "default":
            default:
                packageName = "com.huawei.hwid";
                break;
        }
        return packageName;
    }
}
