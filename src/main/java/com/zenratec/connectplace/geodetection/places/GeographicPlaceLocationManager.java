/*
 * Keeps the set of known geographic places, refreshes it in two phases, and on each new location
 * recomputes each place's status, the nearest place and the places to geofence. Callers stage
 * incoming places with addGeographicPlaceLocationList(), then call
 * allNewGeographicPlacesReceived() to swap them in. update() walks the committed set, reports
 * nearby places to GeoDetectionManager and pushes an exit-confirmation state when a place was
 * exited. It returns a GeofenceOperation built from the sorted list. delayUpdateTime() relies on
 * the distanceNearestPlace left by the last update() to choose when to check again. The place sets
 * are guarded by the geographicPlaceLocations monitor; the timing fields are not.
 */
package com.zenratec.connectplace.geodetection.places;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.common.utils.collections.LimitedSizeSortedList;
import com.zenratec.connectplace.geodetection.GeoDetectionManager;
import com.zenratec.connectplace.geodetection.geofence.GeofenceOperation;
import com.zenratec.connectplace.geodetection.model.comparator.PlaceLocationComparator;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocationStatus;
import com.zenratec.taskmanager.states.StateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class GeographicPlaceLocationManager {

    public final static GeographicPlaceLocationManager INSTANCE = new GeographicPlaceLocationManager();

    private final static String TAG = GeographicPlaceLocationManager.class.getSimpleName();
    /**
     * Size limit passed to sortedLocations, the list from which update() builds its
     * GeofenceOperation.
     */
    private static final int MAXIMUM_GEOFENCE = 25;
    /**
     * Returned by delayUpdateTime() to mean no later update should be scheduled.
     */
    private static final long NO_UPDATE = -1;
    private static final long MINIMUM_UPDATE_TIME = 10000;
    // 5 minutes, in milliseconds
    private static final long MAXIMUM_UPDATE_TIME = 300000L;
    /**
     * Radius used by locationTooFarFromZone(): 1300 on Oreo and later, 600 before.
     */
    private static final int MAXIMUM_DISTANCE_TO_ZONE = AndroidVersions.atLeastOreo ? 1300 : 600;

    private final TreeSet<GeographicPlaceLocation> geographicPlaceLocations = new TreeSet<>();
    /**
     * Staging set filled by addGeographicPlaceLocationList(). It is merged into
     * geographicPlaceLocations and emptied only by allNewGeographicPlacesReceived().
     */
    private final TreeSet<GeographicPlaceLocation> newGeographicPlaceLocations = new TreeSet<>();

    /**
     * Relative distance to the border of the nearest place, found by the last update(). Negative
     * values win over non-negative ones there, and delayUpdateTime() clamps it at zero.
     */
    private double distanceNearestPlace = Double.MAX_VALUE;
    private long minimumUpdateTime = MINIMUM_UPDATE_TIME;
    private long lastUpdatedTime = 0;
    private LimitedSizeSortedList<GeographicPlaceLocation> sortedLocations = new LimitedSizeSortedList<>(MAXIMUM_GEOFENCE, GeographicPlaceLocation.class, PlaceLocationComparator.INSTANCE);

    private GeographicPlaceLocationManager() {
    }

    /**
     * Returns true only if each given place id matches, ignoring case, a place in the committed
     * set. Staged places do not count, and an empty list gives true.
     */
    public boolean arePlacesLoaded(List<? extends PlaceLocation> toBeLoaded) {
        for (PlaceLocation placeLocation : toBeLoaded) {
            boolean hasBeenFound = false;

            synchronized (geographicPlaceLocations) {
                for (GeographicPlaceLocation geographicPlaceLocation : geographicPlaceLocations) {
                    Logger.d(TAG, "geographicPlaceLocation: " + geographicPlaceLocation);
                    Logger.d(TAG, "placeLocation: " + placeLocation);
                    if (placeLocation.getId().equalsIgnoreCase(geographicPlaceLocation.getId())) {
                        hasBeenFound = true;
                        break;
                    }
                }
            }

            Logger.d(TAG, "hasBeenFound: " + hasBeenFound);

            if (hasBeenFound) {
                continue;
            }

            return false;
        }

        return true;
    }

    public void resetPlaceLocations() {
        synchronized (geographicPlaceLocations) {
            geographicPlaceLocations.clear();
            newGeographicPlaceLocations.clear();
        }

        lastUpdatedTime = 0;
    }

    public long lastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * Only stages the places; they take part in update() and the lookups only after
     * allNewGeographicPlacesReceived(). Several calls accumulate, and entries equal under the
     * set's ordering collapse into one.
     */
    public void addGeographicPlaceLocationList(List<GeographicPlaceLocation> geographicPlaceLocations) {

        synchronized (this.geographicPlaceLocations) {
            this.newGeographicPlaceLocations.addAll(geographicPlaceLocations);
        }

        lastUpdatedTime = Clock.getCurrentTime();

        Logger.d(TAG, "addGeographicPlaceLocationList, newGeographicPlaceLocations.size: " + newGeographicPlaceLocations.size());
    }

    /**
     * Returns the live set, not a copy; code iterating it should hold its monitor as the methods
     * here do.
     */
    public TreeSet<GeographicPlaceLocation> getGeographicPlaceLocations() {
        return geographicPlaceLocations;
    }

    public void allNewGeographicPlacesReceived() {
        synchronized (geographicPlaceLocations) {
            // Commits the staged places: entries missing from the staged set are removed, then the
            // staged set is added. TreeSet.addAll leaves an element that is already present in
            // place, so a place kept across refreshes keeps its existing object and the state it
            // carries. Example: current {A,B} and staged {B,C} give {B,C} with the old B.
            Iterator<GeographicPlaceLocation> iterator = geographicPlaceLocations.iterator();

            while (iterator.hasNext()) {
                GeographicPlaceLocation geographicLocation = iterator.next();

                if (!newGeographicPlaceLocations.contains(geographicLocation)) {
                    Logger.d(TAG, "geographicLocation: " + geographicLocation);
                    iterator.remove();
                }
            }

            Logger.d(TAG, "allNewGeographicPlacesReceived, before geographicPlaceLocations.size: " + geographicPlaceLocations.size());

            geographicPlaceLocations.addAll(newGeographicPlaceLocations);

            Logger.d(TAG, "allNewGeographicPlacesReceived, newGeographicPlaceLocations.size: " + newGeographicPlaceLocations.size());

            newGeographicPlaceLocations.clear();
        }

        Logger.d(TAG, "allNewGeographicPlacesReceived, after geographicPlaceLocations.size: " + geographicPlaceLocations.size());

        lastUpdatedTime = Clock.getCurrentTime();
    }

    public GeofenceOperation update(GeographicLocation lastLocation) {
        Logger.d(TAG, "before update");
        Logger.d(TAG, "lastLocation: " + lastLocation);
        Logger.d(TAG, "sortedLocations.size: " + sortedLocations.size());
        Logger.d(TAG, "geographicPlaceLocations.size: " + geographicPlaceLocations.size());

        List<GeographicPlaceLocation> placeInProximity = new ArrayList<>();
        double distanceToCenterNearest = Double.MAX_VALUE;

        // Reset before the scan so delayUpdateTime() sees only values from this location.
        distanceNearestPlace = Double.MAX_VALUE;

        boolean needExitConfirmation = false;

        // sortedLocations is reused across calls and refilled from scratch on each one.
        sortedLocations.clear();

        synchronized (geographicPlaceLocations) {
            for (GeographicPlaceLocation geographicPlaceLocation : geographicPlaceLocations) {
                geographicPlaceLocation.updateStatus(lastLocation);
                double distanceRelative = geographicPlaceLocation.relativeDistanceToBorder(lastLocation);
                double distanceToCenter = geographicPlaceLocation.distanceToLastLocation();

                Logger.d(TAG, "geographicPlaceLocation=" + geographicPlaceLocation + "|distanceRelative=" + distanceRelative + "|distanceToCenter=" + distanceToCenter);

                // A place becomes the nearest when the current nearest is non-negative and this
                // relative distance is smaller, or when both are negative and this place's center
                // is closer. Example: relative distances 300, then -20 (center 80), then -50
                // (center 40). 300 is taken first, -20 replaces it as smaller, and -50 replaces
                // that only because 40 is below 80.
                if ((distanceRelative < 0. && distanceNearestPlace < 0. && distanceToCenter < distanceToCenterNearest) ||
                        (distanceNearestPlace >= 0. && distanceRelative < distanceNearestPlace)) {
                    Logger.d(TAG, "update nearest place");
                    distanceNearestPlace = distanceRelative;
                    distanceToCenterNearest = distanceToCenter;
                }

                sortedLocations.add(geographicPlaceLocation);

                GeographicPlaceLocationStatus geographicPlaceLocationStatus = geographicPlaceLocation.geographicPlaceLocationStatus();
                // A single EXITED place is enough to make needExitConfirmation true for this pass.
                needExitConfirmation |= (geographicPlaceLocationStatus == GeographicPlaceLocationStatus.EXITED);

                // Exited places are still listed as in proximity, together with entered and inside
                // ones.
                if ((geographicPlaceLocationStatus == GeographicPlaceLocationStatus.ENTERED) ||
                        (geographicPlaceLocationStatus == GeographicPlaceLocationStatus.INSIDE) ||
                        (geographicPlaceLocationStatus == GeographicPlaceLocationStatus.EXITED)) {
                    Logger.d(TAG, "ENTER/INSIDE");
                    placeInProximity.add(geographicPlaceLocation);
                }
            }
        }

        if (needExitConfirmation) {
            StateManager.INSTANCE.pushState(new ExitNeedConfirmationState());
        }

        // Inform the GeoDetectionManager that some places are in proximity
        GeoDetectionManager geoDetectionManager = GeoDetectionManager.getInstance();

        // With no GeoDetectionManager, the proximity list is dropped but the geofence operation is
        // still returned.
        if (geoDetectionManager != null) {
            geoDetectionManager.firePlaceInProximity(placeInProximity);
        }

        Logger.d(TAG, "after update: " + sortedLocations.size());

        return new GeofenceOperation(sortedLocations);
    }

    public long delayUpdateTime() {
        double userSpeed = LocationHistoric.INSTANCE.userSpeed();
        double distanceNearestPlaceTmp = Math.max(0., distanceNearestPlace);

        Logger.d(TAG, "speed: " + userSpeed);
        Logger.d(TAG, "distanceNearestPlace: " + distanceNearestPlaceTmp);

        // distance to the nearest place is 0
        if (Utilities.isZero(distanceNearestPlaceTmp)) {
            // While the location is inside or on the nearest place, the delay doubles on each call
            // up to the cap: 20000, 40000, 80000, 160000, then 300000 ms.
            minimumUpdateTime = Math.min(2 * minimumUpdateTime, MAXIMUM_UPDATE_TIME);
            Logger.d(TAG, "delayUpdateTime : Inside nearest place : minimumUpdateTime=" + minimumUpdateTime);
            return minimumUpdateTime;
        }

        Logger.d(TAG, "delayUpdateTime : Far from nearest place ");
        // Leaving that case resets the doubling, so it starts again from 10000 ms the next time a
        // place is reached.
        minimumUpdateTime = MINIMUM_UPDATE_TIME;

        Logger.d(TAG, "minimumUpdateTime: " + minimumUpdateTime);

        // null or negative speed : no later update needed.
        if (Utilities.sign(userSpeed) <= 0) {
            Logger.d(TAG, "delayUpdateTime : Negative speed => no update");
            return NO_UPDATE;
        }

        // The delay in milliseconds is distance*1000/speed, but never below MINIMUM_UPDATE_TIME.
        // At speed 1.45, distance 100 gives 68965. Distance 1000 gives 689655, which is over the
        // cap but under three caps, so 300000 is returned. Distance 2000 gives 1379310, so
        // NO_UPDATE is returned.
        long timeToUpdate = Math.max(MINIMUM_UPDATE_TIME, (long) ((distanceNearestPlaceTmp * 1000) / userSpeed));

        Logger.d(TAG, "delayUpdateTime : timeToUpdate=" + timeToUpdate);
        Logger.d(TAG, "delayUpdateTime : MAXIMUM_UPDATE_TIME=" + MAXIMUM_UPDATE_TIME);

        if (timeToUpdate > MAXIMUM_UPDATE_TIME) {
            Logger.d(TAG, "delayUpdateTime : Time over maximum => No update");

            // If we're 15 minutes or more from the nearest place, don't ask for any update
            boolean shouldUpdate = timeToUpdate < 3 * MAXIMUM_UPDATE_TIME;

            return shouldUpdate ? MAXIMUM_UPDATE_TIME : NO_UPDATE;
        } else {
            Logger.d(TAG, "timeToUpdate: " + timeToUpdate);
            Logger.d(TAG, "delayUpdateTime : Update in : " + timeToUpdate);
            return timeToUpdate;
        }
    }


    /**
     * Returns true when no known place center lies within MAXIMUM_DISTANCE_TO_ZONE of the
     * location, including when no places are loaded.
     */
    public boolean locationTooFarFromZone(GeographicLocation geographicLocation) {
        Logger.d(TAG, "geographicLocation: " + geographicLocation);
        synchronized (geographicPlaceLocations) {
            for (GeographicPlaceLocation placeLocation : geographicPlaceLocations) {
                if (placeLocation.geographicLocation.distanceTo(geographicLocation) < MAXIMUM_DISTANCE_TO_ZONE) {
                    Logger.d(TAG, "locationTooFarFromZone: false");
                    return false;
                }
            }
        }

        Logger.d(TAG, "locationTooFarFromZone: true");
        return true;
    }
}
