package com.huawei.hicar.mobile.split.cardview;

/**
 * CardViewConstants
 */
public final class CardViewConstants {
}
