package com.zenratec.util.cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide in-memory cache: decoded bitmaps keyed by their address, and temporary objects
 * (parsed rows) keyed by id. Each part keeps its most recently used entries only. Putting null
 * removes the key.
 */
public final class MemoryCache {

    private static final int MAXIMUM_BITMAPS = 20;
    private static final int MAXIMUM_TEMP_OBJECTS = 200;

    private static final MemoryCache INSTANCE = new MemoryCache();

    private final Map<String, Bitmap> bitmaps = new LruMap<>(MAXIMUM_BITMAPS);
    private final Map<String, Object> tempObjects = new LruMap<>(MAXIMUM_TEMP_OBJECTS);

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            bitmaps.remove(key);
        } else {
            bitmaps.put(key, bitmap);
        }
    }

    public synchronized Object getTempObject(String key) {
        return tempObjects.get(key);
    }

    public synchronized void putTempObject(String key, Object object) {
        if (object == null) {
            tempObjects.remove(key);
        } else {
            tempObjects.put(key, object);
        }
    }

    /**
     * Access-ordered map that drops its least recently used entry beyond maximumSize.
     */
    private static final class LruMap<V> extends LinkedHashMap<String, V> {
        private final int maximumSize;

        LruMap(int maximumSize) {
            super(16, 0.75f, true);
            this.maximumSize = maximumSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
            return size() > maximumSize;
        }
    }
}
