/*
 * Keeps the set of UUID regions to range and mirrors changes in that set onto the BeaconManager.
 * updateParameters reconciles the stored regions with a new UUID list. startRangingInUuidRegions
 * and stopRangingInUuidRegions turn ranging of all stored regions on or off and set the
 * rangingUuidsInProgress flag. That flag decides whether a region added or removed by
 * updateParameters is also started or stopped at once, or only waits in the set. Static helpers
 * build region unique ids prefixed with UUID_NAME or BEACON_NAME, so isUuidRegion can tell the two
 * kinds apart.
 */
package com.zenratec.connectplace.beacondetection.ranging;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zenratec.connectplace.beacondetection.BeaconManager;
import com.zenratec.connectplace.beacondetection.Identifier;
import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.Reset;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages ranged regions.
 */
public class BeaconRegionManager implements ParameterUpdater<List<String>>, Reset {

    /**
     * Prefix of every UUID region id. It ends with a dot so the UUID follows directly: UUID X
     * gives "com.zenratec.connectplace.beacon.region.uuid.X".
     */
    public static String UUID_NAME = "com.zenratec.connectplace.beacon.region.uuid." ;
    /**
     * Prefix of beacon region ids. It has no trailing dot because formatBeaconRegionUniqueId adds
     * one before each identifier. It does not start with UUID_NAME, so isUuidRegion rejects these
     * ids.
     */
    public static String BEACON_NAME = "com.zenratec.connectplace.beacon.region.beacon";
    private static final String TAG = "BeaconRegionManager";

    /**
     * Beacon manager to control ranging.
     */
    private final BeaconManager beaconManager;

    /**
     * Set of regions in which the beacon manager ranges.
     */
    private final Set<Region> uuidRegions;

    /**
     * Track if ranging is in progress.
     */
    private boolean rangingUuidsInProgress;

    public BeaconRegionManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
        // A copy-on-write set lets updateParameters remove regions while iterating it, because
        // each iterator walks a snapshot of the set.
        this.uuidRegions = new CopyOnWriteArraySet<>();
    }

    /**
     * Builds a region that sets only the first identifier, parsed from the UUID string, and leaves
     * the second and third null. If Identifier.parse rejects the string with
     * IllegalArgumentException, this is logged and null is returned, which updateParameters skips.
     */
    public static Region createUuidRegion(String uuid) {
        try {
            return new Region(UUID_NAME + uuid, Identifier.parse(uuid), null, null);
        } catch (IllegalArgumentException exception) {
            Logger.e(exception, TAG, "impossible to create a region associated to the uuid %s", uuid);
            return null;
        }
    }

    /**
     * The unique id lists every identifier of the beacon, so beacons with the same identifiers map
     * to the same id.
     */
    public static Region createBeaconRegion(Beacon beacon) {
        return new Region(formatBeaconRegionUniqueId(beacon), beacon.getIdentifiers());
    }

    /**
     * Example: a beacon with identifiers A, B and C gives BEACON_NAME + ".A.B.C"; a beacon with no
     * identifiers gives BEACON_NAME alone.
     */
    protected static String formatBeaconRegionUniqueId(Beacon beacon) {
        StringBuilder builder = new StringBuilder(BEACON_NAME);
        for(Identifier identifier : beacon.getIdentifiers()) {
            builder.append('.');
            builder.append(identifier);
        }

        return builder.toString();
    }

    public static boolean isUuidRegion(Region region) {
        return region.getUniqueId().startsWith(UUID_NAME);
    }

    /**
     * Returns the live set rather than a copy, so later changes by updateParameters or reset are
     * visible to the caller.
     */
    public Set<Region> getUuidRegions() {
        return uuidRegions;
    }

    protected boolean isRangingUuidsInProgress() {
        return rangingUuidsInProgress;
    }

    /**
     * Keeps a region when its unique id contains one of the listed UUIDs; otherwise removes it
     * and, if ranging is on, stops it. Listed UUIDs that no region matched become new regions,
     * started if ranging is on. Example: regions for A and B with the list [B, C] removes A, keeps
     * B and adds C. The list must not be null, because it is copied first.
     */
    @Override
    public synchronized void updateParameters(List<String> uuids) {

        Log.w(TAG, "BeaconRegionManager.updateParameters : uuids=" + uuids);

        // Working copy from which each UUID already covered by a region is struck out, leaving
        // only the ones to add.
        List<String> newUuids = new ArrayList<>(uuids);

        for (Region region : uuidRegions) {

            String uuid = null;

            for (String currentUuid : uuids) {
                if (region.getUniqueId().contains(currentUuid)) {
                    uuid = currentUuid;
                    break;
                }
            }

            // uuid stays null when no listed UUID occurs in the region id, which marks the region
            // as no longer wanted.
            if (TextUtils.isEmpty(uuid)) {
                Logger.d(TAG, "remove, stop ranging, and stop monitoring" +
                        " on uuid %s", uuid);
                uuidRegions.remove(region);
                stopRangingInRegion(region);
            } else {
                newUuids.remove(uuid);
            }
        }

        for (String uuid : newUuids) {
            Region newRegion = createUuidRegion(uuid);
            // A UUID that cannot be parsed is skipped, and the rest of the list is still added.
            if(newRegion == null) {
                Logger.e(TAG, "impossible to create region for uuid %s", uuid);
                continue;
            }
            Logger.d(TAG, "add and start ranging" +
                    " on uuid %s", uuid);
            uuidRegions.add(newRegion);
            startRangingInRegion(newRegion);
        }
    }

    /**
     * Calls the beacon manager only while ranging is on, since regions are not being ranged
     * otherwise. A RemoteException is logged, and the region stays removed from the set.
     */
    private void stopRangingInRegion(Region region) {
        if (rangingUuidsInProgress) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Logger.e(e, TAG, "impossible to stop ranging in uuid %s", region.getUniqueId());
            }
        }
    }

    /**
     * While ranging is off, the new region is only stored; startRangingInUuidRegions starts it
     * later together with the others.
     */
    private void startRangingInRegion(Region region) {
        Logger.d(TAG, "startRangingInRegion: region=" + region);
        if (rangingUuidsInProgress) {
            try {
                Logger.d(TAG, "startRangingInRegion: start ranging");
                beaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Logger.e(e, TAG, "impossible to start ranging in uuid %s", region.getUniqueId());
            }
        }
    }

    /**
     * Starts ranging of the stored regions once; a call while the flag is already set only logs.
     * The flag is set before the loop, so a RemoteException on one region is logged and the
     * remaining regions are still started.
     */
    public synchronized void startRangingInUuidRegions() {

        Logger.d(TAG, "startRangingInUuidRegions: this.rangingUuidsInProgress" + "=" + rangingUuidsInProgress);

        if (false == rangingUuidsInProgress) {
            Logger.d(TAG, "startRangingInUuidRegions %s", uuidRegions);
            Logger.d(TAG, "startRangingInUuidRegions: register regions");
            rangingUuidsInProgress = true;
            for (Region region : uuidRegions) {
                try {
                    Logger.d(TAG, "startRangingInUuidRegions: region=" + region);
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    Logger.e(e, TAG, "impossible to start ranging in uuid %s", region.getUniqueId());
                }
            }
        } else {
            Logger.e(TAG, "No consumer bound yet bound - bluetooth Off ? Location permission not enable ? -> we don't start the ranging");
        }
    }

    public synchronized void stopRangingInUuidRegions() {
        // The flag is cleared first, even when the set is empty, so later updateParameters calls
        // stop reaching the beacon manager.
        rangingUuidsInProgress = false;
        Logger.d(TAG, "stopRangingInUuidsRegions %s", uuidRegions);
        if (uuidRegions.size() == 0) {
            Logger.d(TAG, "no regions - no need to stop ranging");
            return;
        }

        for (Region region : uuidRegions) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Logger.e(e, TAG, "impossible to stop ranging in uuid %s", region.getUniqueId());
            }
        }
    }

    @Override
    public void reset() {
        // Stopping must come before clearing, because stopRangingInUuidRegions stops only the
        // regions still in the set.
        stopRangingInUuidRegions();
        uuidRegions.clear();
    }
}
