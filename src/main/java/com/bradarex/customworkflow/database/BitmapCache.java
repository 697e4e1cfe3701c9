/*
 * Process-wide in-memory bitmap cache keyed by file id, evicting least recently used entries once
 * their total size passes an eighth of the heap limit.
 */
package com.bradarex.customworkflow.database;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static final LruCache<String, Bitmap> cache;

    static {
        // Sizes are counted in KiB: a 256 MiB heap limit gives 262144, so the cache holds up to
        // 32768 KiB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, Bitmap value) {

                // Must use the same unit as the capacity; a 1024x1024 ARGB_8888 bitmap counts as
                // 4096.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void put(String fileId, Bitmap bitmap) {
        if (fileId != null && bitmap != null) {

            cache.put(fileId, bitmap);
        }
    }

    public static Bitmap get(String fileId) {
        if (fileId != null) {
            return cache.get(fileId);
        }
        return null;
    }

    public static void clear() {
        cache.evictAll();
    }
}
