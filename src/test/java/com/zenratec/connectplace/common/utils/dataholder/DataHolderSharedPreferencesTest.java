/*
 * Checks that values written through one DataHolderSharedPreferences and committed with apply()
 * are read back by a fresh instance opened on the same name, including an object stored with
 * saveObject and read with loadObject. The second test shows that remove and clear stay staged in
 * the writer until apply, then reach newly opened readers.
 */
package com.zenratec.connectplace.common.utils.dataholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHolderSharedPreferencesTest {

    /**
     * The same store name BluetoothManagerTest uses; every instance in a test shares this one
     * store.
     */
    private static final String NAME = "com.zenratec.dataHolder";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Two plain fields, so the round trip can show that both values come back.
     */
    static class Item {
        String name;
        int count;
    }

    @Test
    public void keepsAppliedValuesAcrossInstances() {
        DataHolder writer = new DataHolderSharedPreferences(context, NAME);
        writer.putString("string", "value");
        writer.putInt("int", 42);
        writer.putLong("long", 1234567890123L);
        writer.putFloat("float", 1.5f);
        writer.putBoolean("boolean", true);
        Item item = new Item();
        item.name = "place";
        item.count = 3;
        writer.saveObject("object", item);
        // Until this call the puts are only staged; readers opened afterwards see them.
        writer.apply();

        DataHolder reader = new DataHolderSharedPreferences(context, NAME);
        assertEquals("value", reader.getString("string"));
        assertEquals(42, reader.getInt("int"));
        assertEquals(1234567890123L, reader.getLong("long"));
        // A zero tolerance works because 1.5f is exact in binary floating point.
        assertEquals(1.5f, reader.getFloat("float"), 0f);
        assertTrue(reader.getBoolean("boolean"));
        Item loaded = reader.loadObject("object", Item.class);
        assertEquals("place", loaded.name);
        assertEquals(3, loaded.count);
    }

    @Test
    public void removeAndClearReachOtherInstancesOnlyOnceApplied() {
        DataHolder writer = new DataHolderSharedPreferences(context, NAME);
        writer.putString("kept", "a");
        writer.putString("removed", "b");
        writer.apply();

        writer.remove("removed");
        // Before apply, a separately opened instance still finds the removed key.
        assertTrue(new DataHolderSharedPreferences(context, NAME).contains("removed"));
        writer.apply();
        DataHolder reader = new DataHolderSharedPreferences(context, NAME);
        assertFalse(reader.contains("removed"));
        assertEquals("a", reader.getString("kept"));

        writer.clear();
        writer.apply();
        reader = new DataHolderSharedPreferences(context, NAME);
        assertFalse(reader.contains("kept"));
        // After clear, loading a missing key yields null rather than throwing.
        assertNull(reader.loadObject("kept", Item.class));
    }
}
