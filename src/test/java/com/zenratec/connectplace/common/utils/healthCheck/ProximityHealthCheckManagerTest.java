/*
 * Checks how ProximityHealthCheckManager fans service status changes out to listeners. A listener
 * registered without a filter hears about every registered service; one registered with a service
 * number hears only about that service, and its HealthStatus map holds only that entry. Updates
 * arrive through the main looper, so the test idles it after each change before counting. An
 * update already delivered keeps the values it had, even after later changes.
 */
package com.zenratec.connectplace.common.utils.healthCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProximityHealthCheckManagerTest {

    /**
     * Keeps every update in arrival order so the test can count them and inspect earlier ones.
     */
    private static class Recorder implements ProximityHealthCheckListener {
        final List<HealthStatus> updates = new ArrayList<>();

        @Override
        public void onProximityHealthCheckUpdate(HealthStatus healthStatus) {
            updates.add(healthStatus);
        }
    }

    @Test
    public void listenersHearOnlyTheServicesTheyFilterAndGetASnapshot() {
        ProximityHealthCheckManager manager = new ProximityHealthCheckManager();
        manager.registerService(3);
        manager.registerService(4);
        Recorder all = new Recorder();
        Recorder bluetoothOnly = new Recorder();
        manager.registerProximityHealthCheckListener(all);
        manager.registerProximityHealthCheckListener(bluetoothOnly, 3);
        // Registration itself delivers updates; they are cleared so the counts below start at
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
        all.updates.clear();
        bluetoothOnly.updates.clear();

        // Going by the assertions, error code 43 marks service 4 down and code 31 marks service 3.
        manager.onProximityServiceDown(43, "location disabled");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, all.updates.size());
        assertTrue(all.updates.get(0).getServiceStatusMap().get(4).isDown());
        // The listener filtered on service 3 must hear nothing about service 4.
        assertEquals(0, bluetoothOnly.updates.size());

        manager.onProximityServiceDown(31, "bluetooth disabled");
        manager.onProximityServiceUp(43);
        shadowOf(Looper.getMainLooper()).idle();

        // Two changes are queued before one idle: the filtered listener gets one update, for code
        // 31 only, and its map has a single entry.
        assertEquals(1, bluetoothOnly.updates.size());
        HealthStatus bluetoothStatus = bluetoothOnly.updates.get(0);
        assertEquals(1, bluetoothStatus.getServiceStatusMap().size());
        assertEquals("bluetooth disabled", bluetoothStatus.getServiceStatusMap().get(3).getStatusList().get(0).getDescription());
        // The first update still shows location down although it came up since.
        assertTrue(all.updates.get(0).getServiceStatusMap().get(4).isDown());
        // The latest update to the unfiltered listener already shows service 4 up again.
        assertFalse(all.updates.get(all.updates.size() - 1).getServiceStatusMap().get(4).isDown());

        manager.unregisterProximityHealthCheckListener(all);
        manager.onProximityServiceUp(31);
        shadowOf(Looper.getMainLooper()).idle();
        // The unfiltered listener stays at 1 + 2 = 3 updates after unregistering, while the
        // filtered one goes from 1 to 2.
        assertEquals(3, all.updates.size());
        assertEquals(2, bluetoothOnly.updates.size());
    }
}
