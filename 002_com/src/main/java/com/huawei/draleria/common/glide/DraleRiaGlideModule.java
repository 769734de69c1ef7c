/*
 * Glide application module that swaps Glide's default memory cache and bitmap pool for LRU ones of
 * fixed size.
 */
package com.huawei.draleria.common.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/** Glide 配置信息 DraleRiaGlideModule */
@GlideModule
public class DraleRiaGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        if (builder == null) {
            return;
        }
        // 1024 * 1024 * 20 = 20,971,520 bytes; the bitmap pool set below gets half of that,
        // 10,485,760 bytes.
        int memoryCacheSizeBytes = 1024 * 1024 * 20; // 20mb maximum memory cache size
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
        // 10M 最大位图池
        builder.setBitmapPool(new LruBitmapPool(1024 * 1024 * 10));
    }
}
