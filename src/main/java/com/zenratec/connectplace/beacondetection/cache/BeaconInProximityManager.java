/*
 * Keeps three listener lists for places in proximity: generic, background and foreground, each
 * guarded by synchronizing on its own list. The fire tasks pass the alive beacons to the
 * background or foreground method. That method calls its own listeners with the
 * BeaconDetectionManager instance, then calls the generic listeners with the same beacons as a
 * list of Place. Registration ignores a listener already present by equals, and unregistering one
 * that is absent does nothing.
 */
package com.zenratec.connectplace.beacondetection.cache;

import com.zenratec.connectplace.beacondetection.BeaconDetectionManager;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class BeaconInProximityManager {

    private static final String BEACON_SCAN = "BEACON_SCAN";

    public static final BeaconInProximityManager INSTANCE = new BeaconInProximityManager();
    private final List<PlaceInProximityInBackground> inProximityInBackgrounds = new ArrayList<>();
    private final List<PlaceInProximityInForeground> inProximityInForegrounds = new ArrayList<>();
    private final List<PlaceInProximity> inProximity = new ArrayList<>();

    private BeaconInProximityManager() {
    }

    /**
     * register callback of place in proximity
     *
     * @param placeInProximity see {@link PlaceInProximity}
     */
    public void registerPlaceInProximity(PlaceInProximity placeInProximity) {
        synchronized (inProximity) {
            // Because of this check, a listener registered twice is still called only once per
            // fire.
            if (!inProximity.contains(placeInProximity)) {
                inProximity.add(placeInProximity);
            }
        }
    }

    /**
     * unregister callback of place in proximity
     *
     * @param placeInProximity see {@link PlaceInProximity}
     */
    public void unregisterPlaceInProximity(PlaceInProximity placeInProximity) {
        synchronized (inProximity) {
            inProximity.remove(placeInProximity);
        }
    }

    /**
     * register callback of place in proximity in background
     *
     * @param placeInProximityInBackground see {@link PlaceInProximityInBackground}
     */
    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        synchronized (inProximityInBackgrounds) {
            if (!inProximityInBackgrounds.contains(placeInProximityInBackground)) {
                inProximityInBackgrounds.add(placeInProximityInBackground);
            }
        }
    }

    /**
     * unregister callback of place in proximity in background
     *
     * @param placeInProximityInBackground see {@link PlaceInProximityInBackground}
     */
    public void unregisterPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        synchronized (inProximityInBackgrounds) {
            inProximityInBackgrounds.remove(placeInProximityInBackground);
        }
    }

    /**
     * register callback of place in proximity in foreground
     *
     * @param placeInProximityInForeground see {@link PlaceInProximityInForeground}
     */
    public void registerPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground) {
        synchronized (inProximityInForegrounds) {
            if (!inProximityInForegrounds.contains(placeInProximityInForeground)) {
                inProximityInForegrounds.add(placeInProximityInForeground);
            }
        }
    }

    /**
     * unregister callback of place in proximity in foreground
     *
     * @param placeInProximityInForeground see {@link PlaceInProximityInForeground}
     */
    public void unregisterPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground) {
        synchronized (inProximityInForegrounds) {
            inProximityInForegrounds.remove(placeInProximityInForeground);
        }
    }

    /**
     * fire places in proximity
     *
     * @param beacons beacons in proximity
     */
    private void firePlaceInProximity(List<Beacon> beacons) {
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximity : this.inProximity.size()=" + this.inProximity.size());
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximity : beacons=" + beacons + ":" + beacons.size());
        // The generic listeners share one copy typed as Place, so none of them receives the
        // caller's list itself.
        final List<Place> beaconsCopy = new ArrayList<Place>(beacons);
        synchronized (inProximity) {
            // Listeners run while the list lock is held, so a register or unregister call from
            // another thread waits until every callback has returned.
            for (final PlaceInProximity l : inProximity) {
                l.placesInProximity(beaconsCopy);
            }
        }
    }

    /**
     * fire places in proximity in background
     *
     * @param beacons beacons in proximity
     */
    void firePlaceInProximityInBackground(List<Beacon> beacons) {
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximityInBackground : this.inProximityInBackgrounds.size()=" + this.inProximityInBackgrounds.size());
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximityInBackground : beacons=" + beacons + ":" + beacons.size());
        final BeaconDetectionManager beaconDetectionManager = BeaconDetectionManager.getInstance();
        synchronized (inProximityInBackgrounds) {
            for (final PlaceInProximityInBackground l : inProximityInBackgrounds) {
                // Background listeners receive the caller's list itself, not a copy.
                l.placesInProximityInBackground(beaconDetectionManager, beacons);
            }
        }
        // Generic listeners are called after all background ones, once the background lock has
        // been released.
        firePlaceInProximity(beacons);
    }

    /**
     * fire places in proximity in foreground
     *
     * @param beacons beacons in proximity
     */
    void firePlaceInProximityInForeground(List<Beacon> beacons) {
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximityInForeground : this.inProximityInForegrounds.size()=" + this.inProximityInForegrounds.size());
        Logger.v(BEACON_SCAN, "BeaconInProximityManager : firePlaceInProximityInForeground : beacons=" + beacons + ":" + beacons.size());
        synchronized (inProximityInForegrounds) {
            // The manager instance is fetched inside the lock here, but calls happen in the same
            // order as on the background path.
            final BeaconDetectionManager beaconDetectionManager = BeaconDetectionManager.getInstance();
            for (final PlaceInProximityInForeground l : inProximityInForegrounds) {
                l.placesInProximityInForeground(beaconDetectionManager, beacons);
            }
        }
        // Generic listeners run after all foreground ones, outside the foreground lock.
        firePlaceInProximity(beacons);
    }
}
