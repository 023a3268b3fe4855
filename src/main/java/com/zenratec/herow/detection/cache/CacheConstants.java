/*
 * Shared cache states: one signalling cached data, one signalling none.
 */
package com.zenratec.herow.detection.cache;

public interface CacheConstants {

    CacheState CACHE_STATE_DATA = new CacheState(true);
    CacheState CACHE_STATE_NO_DATA = new CacheState(false);
}
