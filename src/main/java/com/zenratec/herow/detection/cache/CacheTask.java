/*
 * Decides whether places near the current location can be served from the local cache database or
 * must be fetched again. execute reads the LocationResultState from the state list, builds a new
 * FetchInfo around that location, and compares it with the last stored FetchInfo through
 * isFetchInfoStillUpToDate. When the stored one still covers the location, cached zones become
 * place locations and are registered through notifyGeofencesHasBeenLoaded; otherwise a no-data
 * cache state is pushed. Both outcomes succeed with the new FetchInfo, the input type of
 * FetchPlaceTask.
 */
package com.zenratec.herow.detection.cache;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.connectplace.geodetection.places.states.GeographicPlaceLocationUpdated;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.CacheParameters;
import com.zenratec.herow.cache.helper.CacheDbHelper;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class CacheTask extends TaskStates<FetchInfo> {

    private static final String TAG = CacheTask.class.getSimpleName();
    private static final String PROVIDER = "CacheProvider";

    /**
     * Recreated with the application context on each execute call.
     */
    private CacheDbManager cacheDbManager;

    @Override
    public TaskResult<FetchInfo> execute(StatesList listOfStates) {
        cacheDbManager = new CacheDbManager(applicationContext());
        LocationResultState locationResultState = listOfStates.obtainState(LocationResultState.class);

        if (locationResultState != null) {
            final GeographicLocation geographicLocation = locationResultState.lastLocation();
            // The new fetch stays valid until now plus the cache interval;
            // isFetchInfoStillUpToDate later compares the stored value with the clock.
            final long nextUpdateTime = Clock.getCurrentTime() + CacheParameters.instance.getCacheInterval();
            final FetchInfo newFetchInfo = new FetchInfo(geographicLocation, CacheParameters.instance.getRadiusToFetchGeofence(), nextUpdateTime);
            Logger.d(TAG, "newFetchInfo=" + newFetchInfo);

            // With no stored FetchInfo, or with a stale one, control falls through to the no-data
            // branch below.
            if (cacheDbManager.isThereAnyFetchInfo()) {

                final FetchInfo cacheFetchInfo = cacheDbManager.loadLastFetchInfo();
                Logger.d(TAG, "cacheFetchInfo=" + cacheFetchInfo);

                final boolean isFetchInfoStillUpToDate = isFetchInfoStillUpToDate(cacheFetchInfo, newFetchInfo);
                Logger.d(TAG, "isFetchInfoStillUpToDate: " + isFetchInfoStillUpToDate);

                if (isFetchInfoStillUpToDate) {
                    Logger.d(TAG, "load from cache");

                    List<Zone> zones = cacheDbManager.loadNearbyPlaces(newFetchInfo);
                    Logger.d(TAG, "zones.size: " + zones.size());
                    List<HerowPlaceLocation> herowPlaceLocations = CacheDbHelper.buildHerowPlacesLocations(zones);
                    Logger.d(TAG, "herowPlaceLocations.size: " + herowPlaceLocations.size());

                    // Places the manager already holds are not added again; either way the task
                    // succeeds with the new FetchInfo.
                    if (!GeographicPlaceLocationManager.INSTANCE.arePlacesLoaded(herowPlaceLocations)) {
                        Logger.d(TAG, "places not loaded !!");
                        notifyGeofencesHasBeenLoaded(herowPlaceLocations);
                    }
                    return TaskResult.Companion.taskSucceed(newFetchInfo);
                }
            }
            // Signals that the cache holds nothing usable for this location; the task still
            // succeeds so the new FetchInfo is passed on.
            StateManager.INSTANCE.pushAndWait(CacheConstants.CACHE_STATE_NO_DATA);
            return TaskResult.Companion.taskSucceed(newFetchInfo);
        } else {
            // Without a location there is nothing to compare, so the task fails with error code 6.
            return TaskResult.Companion.taskFailed(new TaskError(6, "You received a null LocationResultState..."));
        }

    }

    /**
     * Stale once its update time has passed; otherwise valid only while the new location lies
     * strictly inside the stored radius shrunk by the security distance. Example: radius 5000 and
     * security distance 1000 keep the cache for a move of 3999 and reject one of 4000.
     */
    private boolean isFetchInfoStillUpToDate(FetchInfo cacheFetchInfo, FetchInfo newFetchInfo) {
        if (cacheFetchInfo.getNextUpdateTime() < Clock.getCurrentTime()) {
            return false;
        }
        double distance = cacheFetchInfo.getLocation().toLocation().distanceTo(newFetchInfo.getLocation().toLocation());
        return distance < cacheFetchInfo.getRadius() - CacheParameters.instance.getSecurityDistance();
    }

    /**
     * Tags each place with the "CacheProvider" source, hands the whole list to the manager, marks
     * reception complete, then pushes GeographicPlaceLocationUpdated so listeners refresh.
     */
    private synchronized void notifyGeofencesHasBeenLoaded(List<HerowPlaceLocation> herowPlaceLocations) {
        List<GeographicPlaceLocation> geographicPlaceLocations = new ArrayList<>();

        for (PlaceLocation placeLocation : herowPlaceLocations) {
            Logger.d(TAG, "placeLocation: " + placeLocation);
            geographicPlaceLocations.add(new GeographicPlaceLocation(PROVIDER, placeLocation));
        }
        GeographicPlaceLocationManager.INSTANCE.addGeographicPlaceLocationList(geographicPlaceLocations);
        GeographicPlaceLocationManager.INSTANCE.allNewGeographicPlacesReceived();
        StateManager.INSTANCE.pushState(new GeographicPlaceLocationUpdated());
    }
}
