/*
 * Keeps decoded bitmaps in a shared LRU cache sized to an eighth of the heap limit. Entries are
 * keyed by source key plus requested size and mode. Before large decodes, memory is freed by
 * clearing the whole cache.
 */
package com.tencent.snslib.cache.mem;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.tencent.snslib.util.BitmapUtil;

import java.io.File;

/**
 * 内存中的图片缓存, 以键和大小区分
 */
public final class BitmapCache {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapCache() {
    }

    /**
     * 为一张 width x height 的图腾出内存: 不够时清空缓存
     * @return 腾出后内存够用
     */
    public static boolean prepareMemoryBeforeLoadBitmap(int width, int height) {
        return trimToRequiredSize(BitmapUtil.estimateBitmapMemorySize(width, height));
    }

    /**
     * 腾出 need 字节的内存: 不够时清空缓存
     * @return 腾出后内存够用
     */
    public static boolean trimToRequiredSize(long need) {
        Runtime runtime = Runtime.getRuntime();
        // Available heap is maxMemory minus used (totalMemory - freeMemory). Example: max 64 MB,
        // total 40 and free 10 give 34 MB available, so a 40 MB need clears the cache.
        if (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) < need) {
            CACHE.evictAll();
        }
        // Measured again after eviction, so the answer reflects what eviction freed.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) >= need;
    }

    /**
     * 从文件读出缩放到 width x height 以内的图, 并缓存
     */
    public static Bitmap loadBitmap(String key, File file, int width, int height, BitmapUtil.ResizeMode mode) {
        // The same file at another size or mode gets its own entry, e.g. "avatar@200x100" followed
        // by the mode's text.
        String cacheKey = key + "@" + width + "x" + height + mode;
        Bitmap bitmap = CACHE.get(cacheKey);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = BitmapUtil.loadBitmap(key, file, width, height, mode);
        // Failed decodes are not cached, so the next call tries again.
        if (bitmap == null) {
            return null;
        }
        CACHE.put(cacheKey, bitmap);
        return bitmap;
    }
}
