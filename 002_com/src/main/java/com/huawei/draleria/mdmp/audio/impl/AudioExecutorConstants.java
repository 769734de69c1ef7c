/*
 * Holds no members; the class is empty.
 */
package com.huawei.draleria.mdmp.audio.impl;

public final class AudioExecutorConstants {
}
