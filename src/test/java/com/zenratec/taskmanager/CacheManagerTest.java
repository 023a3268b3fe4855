/*
 * Writes one value of each supported kind, plus a key that is put and then deleted, and reads a
 * default through a getter. It then builds a second CacheManager over the same application, which
 * has to read everything back from the first one's file. That includes the default the getter
 * stored, and not the deleted key.
 */
package com.zenratec.taskmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.cachemanager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

/**
 * The cache manager's store survives a new process: a new instance reads what the last one wrote to its file.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Calls the private constructor through reflection to get a fresh instance that loads its file
     * again, as a new process would.
     */
    private static CacheManager reload(Application application) throws Exception {
        Constructor<CacheManager> constructor = CacheManager.class.getDeclaredConstructor(Application.class);
        constructor.setAccessible(true);
        return constructor.newInstance(application);
    }

    @Test
    public void valuesPutAreReadBackAfterTheStoreIsLoadedAgain() throws Exception {
        Application application = ApplicationProvider.getApplicationContext();
        // CacheManager is reached through its Kotlin companion: initialize first, then INSTANCE.
        CacheManager.Companion.initialize(application);
        CacheManager cache = CacheManager.Companion.getINSTANCE();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");

        cache.putBoolean("bool", true);
        cache.putInt("int", -123456);
        // This long sets bits 55 and 0; a store that cut it to 32 bits would read back 1.
        cache.putLong("long", 0x80_0000_0000_0001L);
        // Non-ASCII characters check that the text encoding round-trips.
        cache.putString("string", "é ü");
        // (byte) 0x80 is -128, a negative byte.
        cache.putByteArray("bytes", new byte[]{1, (byte) 0x80, 3});
        cache.putParcelable("parcelable", bundle);
        // The same bundle twice; both entries have to come back, size 2.
        cache.putParcelableList("list", Arrays.asList(bundle, bundle));
        cache.putInt("gone", 1);
        // Deleted after it was written, so the reload must not know the key.
        cache.deleteKey("gone");
        // A getter with a default stores that default.
        assertEquals(7, cache.getInt("absent", 7));

        // Everything below reads from the reloaded instance.
        CacheManager loaded = reload(application);
        assertTrue(loaded.getBoolean("bool", false));
        assertEquals(-123456, loaded.getInt("int", 0));
        assertEquals(0x80_0000_0000_0001L, loaded.getLong("long", 0));
        assertEquals("é ü", loaded.getString("string", ""));
        assertArrayEquals(new byte[]{1, (byte) 0x80, 3}, loaded.getByteArray("bytes"));
        assertEquals("v", ((Bundle) loaded.getParcelable("parcelable")).getString("k"));
        List<Bundle> list = loaded.getParcelableList("list");
        assertEquals(2, list.size());
        assertEquals("v", list.get(1).getString("k"));
        assertFalse(loaded.keyDefined("gone"));
        // The 7 stored by the earlier getter wins over the new default of 8.
        assertEquals(7, loaded.getInt("absent", 8));
    }
}
