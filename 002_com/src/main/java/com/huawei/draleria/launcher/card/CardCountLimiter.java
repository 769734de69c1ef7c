/*
 * Limits each provider package to at most 10 cards at a time by keeping one counter per package.
 * tryAddCard takes a slot and reduceCardCount gives one back. A package's entry is removed when
 * its count drops to zero, so the map holds only packages that currently have cards.
 */
package com.huawei.draleria.launcher.card;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 卡片创建最大数量限制类
 */
public class CardCountLimiter {
    private static final String TAG = "CardLimit ";

    /**
     * mCardCounts 卡片数量的hashmap
     */
    private Map<String, AtomicInteger> mCardCounts = new HashMap<>(10);

    /**
     * CardCountLimiter 构造函数
     */
    public CardCountLimiter() {

    }

    /**
     * tryAddCard 尝试再添加一张卡片,如果还有名额会占用一个名额并返回true，否则返回false
     *
     * @param packageName 卡片提供方包名
     * @return  boolean
     */
    public boolean tryAddCard(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "createOneCard param is invalid");
            return false;
        }
        AtomicInteger count = mCardCounts.get(packageName);
        // The first card for a package creates its counter, already at 1.
        if (count == null) {
            count = new AtomicInteger(1);
            mCardCounts.put(packageName, count);
            return true;
        }
        // Example: at a count of 9 the call raises it to 10 and returns true; the next call sees
        // 10 and returns false.
        if (count.get() >= 10) {
            DraleRiaLog.warn(TAG, "package name " + packageName + " created 10 cards! cant create new card!");
            return false;
        }
        count.addAndGet(1);
        return true;
    }

    /**
     * reduceCardCount 把一张已经占用的名额归还
     *
     * @param packageName 卡片提供方包名
     */
    public void reduceCardCount(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "reduceOneLimit param is invalid");
            return;
        }
        AtomicInteger count = mCardCounts.get(packageName);
        // Unknown packages are ignored, so giving back a slot that was never taken has no effect.
        if (count != null && count.decrementAndGet() == 0) {
            mCardCounts.remove(packageName);
        }
    }
}
