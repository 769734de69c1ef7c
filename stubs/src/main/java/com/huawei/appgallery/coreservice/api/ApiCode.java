/*
 * Stand-in for the maker's app store core-service SDK: connection status codes and their names.
 */
package com.huawei.appgallery.coreservice.api;

/**
 * Status codes.
 */
public final class ApiCode {
    public static final int SUCCESS = 0;

    public static final int SERVICE_MISSING = 1;

    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    public static final int SERVICE_DISABLED = 3;

    private ApiCode() {
    }

    /**
     * The name of a code.
     *
     * @param code the code
     * @return its name, or "UNKNOWN_CODE(n)"
     */
    public static String getStatusCodeString(int code) {
        switch (code) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            default:
                return "UNKNOWN_CODE(" + code + ")";
        }
    }
}
