/*
 * Declares an empty, non-extendable utility class with no members or behaviour.
 */
package com.huawei.draleria.common.auth;

public final class AuthUtils {
}
