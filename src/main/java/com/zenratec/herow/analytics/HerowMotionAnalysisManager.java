package com.zenratec.herow.analytics;

import android.location.Location;
import android.os.Handler;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisParameters;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisState;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisType;
import com.zenratec.herow.analytics.sqlite.dao.AppStateDao;
import com.zenratec.herow.analytics.sqlite.dao.LocationDao;
import com.zenratec.herow.analytics.sqlite.dao.MotionAnalysisDao;
import com.zenratec.herow.analytics.sqlite.dao.MotionDao;
import com.zenratec.herow.analytics.sqlite.dao.NearbyPlaceDao;
import com.zenratec.herow.analytics.sqlite.dao.ScreenStateDao;
import com.zenratec.herow.analytics.sqlite.model.HerowMotionAnalysisLog;
import com.zenratec.herow.analytics.sqlite.model.MotionAnalysisEvent;
import com.zenratec.herow.analytics.sqlite.model.MotionAnalysisEventType;
import com.zenratec.herow.analytics.sqlite.model.MotionAnalysisLog;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.conditions.ConditionListener;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.State;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cuts the device's history into motion analysis logs and sends each one, once closed, through the
 * analytics manager.
 * <p>
 * Every input (app state, screen state, motion transition, location, places in proximity) becomes a
 * MotionAnalysisEvent handled in order on the logs handler. App states, screen states, motions and
 * nearby places are stored as they come, in the tables of the open log. Locations decide the state
 * of the open log:
 * <ul>
 * <li>LOCATED: opened on a location. It turns STATIC once the device has stayed within
 * staticMaxDistanceThreshold of the mean location for staticMinElapseThreshold, and DYNAMIC once it
 * is farther than dynamicMaxDistanceThreshold from it.</li>
 * <li>STATIC: closed when a location falls farther than staticMaxDistanceThreshold from the mean
 * location.</li>
 * <li>DYNAMIC: closed when the device stays within staticMaxDistanceThreshold of one point for
 * staticMinElapseThreshold.</li>
 * <li>UNLOCATED: opened on another event when the open log got no location for
 * commonMaxElapseThreshold; closed by the next location.</li>
 * </ul>
 * A log is also closed when no location came for commonMaxElapseThreshold, or when it has lasted
 * maxDelayBetweenStartAndEndOfFullLog. A new log starts with the location or event that closed the
 * previous one; events stored while no log is open go to the next one. A LOCATED log is sent as
 * STATIC. Stored locations are at least minDelayBetweenLocationsInside{Static,Dynamic}Log apart.
 */
public class HerowMotionAnalysisManager implements AppStateListener, ContextListener<Context>, LocationCallback,
        PlaceInProximity, ConditionListener {

    private static final String TAG = HerowMotionAnalysisManager.class.getSimpleName();

    private final Handler handler;
    private final HerowAnalyticsManager analyticsManager;

    private final MotionAnalysisDao motionAnalysisDao;
    private final AppStateDao appStateDao;
    private final ScreenStateDao screenStateDao;
    private final MotionDao motionDao;
    private final LocationDao locationDao;
    private final NearbyPlaceDao nearbyPlaceDao;

    private volatile MotionAnalysisParameters parameters;

    /**
     * The fields below are only used on the handler thread. They live in memory only, so after a
     * restart the next location starts them again.
     */
    private long lastStoredLocationTime = -1;
    private Location stillLocation;
    private Boolean lastScreenOn;
    private Set<String> lastPlaceIds = new HashSet<>();

    public HerowMotionAnalysisManager(HerowDbManager herowDbManager, Handler handler, HerowAnalyticsManager analyticsManager) {
        this.handler = handler;
        this.analyticsManager = analyticsManager;
        this.parameters = new MotionAnalysisParameters();
        this.motionAnalysisDao = new MotionAnalysisDao(herowDbManager);
        this.appStateDao = new AppStateDao(herowDbManager);
        this.screenStateDao = new ScreenStateDao(herowDbManager);
        this.motionDao = new MotionDao(herowDbManager);
        this.locationDao = new LocationDao(herowDbManager);
        this.nearbyPlaceDao = new NearbyPlaceDao(herowDbManager);
        // The screen has no other source: onConditionsUpdates receives the screen-on states pushed
        // by the task manager.
        new ConditionBuilder().on(new ScreenOnState(true)).execute(this).build();
    }

    /**
     * A null value keeps the current thresholds.
     */
    public void updateParameters(MotionAnalysisParameters motionAnalysisParameters) {
        if (motionAnalysisParameters != null) {
            this.parameters = motionAnalysisParameters;
        }
    }

    @Override
    public void onAppInForeground() {
        post(new MotionAnalysisEvent(MotionAnalysisEventType.APP_STATE, true));
    }

    @Override
    public void onAppInBackground() {
        post(new MotionAnalysisEvent(MotionAnalysisEventType.APP_STATE, false));
    }

    @Override
    public void onConditionsUpdates(List<? extends State> matchingStates, List<? extends State> notMatchingStates) {
        // The screen is on when the screen-on state holds.
        post(new MotionAnalysisEvent(MotionAnalysisEventType.SCREEN_STATE, matchingStates.size() > 0));
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> provider, Context context) {
        // Only contexts carrying a motion transition are recorded.
        if (context != null && context.getMotion() != null && context.getMotion().getMotionTransition() != null) {
            post(new MotionAnalysisEvent(MotionAnalysisEventType.MOTION_STATE, context.getMotion()));
        }
    }

    @Override
    public void onLocationUpdate(LocationResultState locationResultState) {
        if (locationResultState != null && locationResultState.lastLocation() != null) {
            post(new MotionAnalysisEvent(MotionAnalysisEventType.LOCATION_UPDATE,
                    locationResultState.lastLocation().toLocation()));
        }
    }

    @Override
    public void placesInProximity(List<Place> places) {
        // A copy, so later changes to the caller's list are not seen on the handler thread.
        final List<Place> copy;
        synchronized (places) {
            copy = new ArrayList<>(places);
        }
        post(new MotionAnalysisEvent(MotionAnalysisEventType.NEARBY_PLACE_UPDATE, copy));
    }

    private void post(final MotionAnalysisEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    process(event);
                } catch (Exception e) {
                    Logger.e(e, TAG, "can't process the event: %s", event);
                }
            }
        });
    }

    void process(MotionAnalysisEvent event) {
        Logger.d(TAG, "process: %s", event);
        MotionAnalysisLog log = motionAnalysisDao.getCurrentLog();
        if (event.isLocationEvent()) {
            processLocation(log, event.getLocation());
            return;
        }
        checkUnlocated(log, event.getTimestamp());
        switch (event.getEvent()) {
            case APP_STATE:
                appStateDao.addAppState(event.isOn());
                break;
            case SCREEN_STATE:
                // The condition is evaluated more often than the screen changes.
                if (lastScreenOn == null || lastScreenOn != event.isOn()) {
                    lastScreenOn = event.isOn();
                    screenStateDao.addScreenState(event.isOn());
                }
                break;
            case MOTION_STATE:
                motionDao.addMotion(event.getMotionContext());
                break;
            case NEARBY_PLACE_UPDATE:
                // Places are reported again on every scan, only a change of the set is stored.
                Set<String> placeIds = new HashSet<>();
                for (Place place : event.getPlaces()) {
                    placeIds.add(place.getId());
                }
                if (!placeIds.equals(lastPlaceIds)) {
                    lastPlaceIds = placeIds;
                    nearbyPlaceDao.addNearbyPlaces(event.getPlaces());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the open log by an UNLOCATED one when it got no location for
     * commonMaxElapseThreshold. Also ends an UNLOCATED log that lasted
     * maxDelayBetweenStartAndEndOfFullLog.
     */
    private void checkUnlocated(MotionAnalysisLog log, long timestamp) {
        MotionAnalysisParameters p = parameters;
        if (log == null) {
            return;
        }
        if (log.getLastState() != MotionAnalysisState.UNLOCATED) {
            if (timestamp - log.getLastTimestamp() > p.getCommonMaxElapseThreshold()) {
                closeLog(log, log.getLastTimestamp());
                motionAnalysisDao.insertLog(timestamp);
            }
        } else if (timestamp - log.getStartTs() > p.getMaxDelayBetweenStartAndEndOfFullLog()) {
            closeLog(log, timestamp);
            motionAnalysisDao.insertLog(timestamp);
        }
    }

    private void processLocation(MotionAnalysisLog log, Location location) {
        MotionAnalysisParameters p = parameters;
        long time = location.getTime();
        if (log == null) {
            openLog(location);
            return;
        }
        if (log.getLastState() == MotionAnalysisState.UNLOCATED) {
            closeLog(log, time);
            openLog(location);
            return;
        }
        long elapsed = time - log.getLastTimestamp();
        if (elapsed < 0) {
            // An older fix than the last one handled.
            return;
        }
        if (elapsed > p.getCommonMaxElapseThreshold() || time - log.getStartTs() > p.getMaxDelayBetweenStartAndEndOfFullLog()) {
            closeLog(log, log.getLastTimestamp());
            openLog(location);
            return;
        }
        switch (log.getLastState()) {
            case LOCATED: {
                double distance = log.getMeanLocation().distanceTo(location);
                if (distance > p.getDynamicMaxDistanceThreshold()) {
                    log.setLastState(MotionAnalysisState.DYNAMIC);
                    stillLocation = location;
                } else if (distance <= p.getStaticMaxDistanceThreshold()
                        && time - log.getStartTs() >= p.getStaticMinElapseThreshold()) {
                    log.setLastState(MotionAnalysisState.STATIC);
                }
                addLocation(log, location, p.getMinDelayBetweenLocationsInsideStaticLog());
                break;
            }
            case STATIC: {
                if (log.getMeanLocation().distanceTo(location) > p.getStaticMaxDistanceThreshold()) {
                    closeLog(log, log.getLastTimestamp());
                    openLog(location);
                } else {
                    addLocation(log, location, p.getMinDelayBetweenLocationsInsideStaticLog());
                }
                break;
            }
            case DYNAMIC: {
                if (stillLocation == null || stillLocation.distanceTo(location) > p.getStaticMaxDistanceThreshold()) {
                    // Still moving: the point the device may stop at moves along.
                    stillLocation = location;
                    addLocation(log, location, p.getMinDelayBetweenLocationsInsideDynamicLog());
                } else if (time - stillLocation.getTime() >= p.getStaticMinElapseThreshold()) {
                    // Stopped at stillLocation: the trip ends there.
                    closeLog(log, stillLocation.getTime());
                    openLog(location);
                } else {
                    addLocation(log, location, p.getMinDelayBetweenLocationsInsideDynamicLog());
                }
                break;
            }
            default:
                break;
        }
    }

    private void openLog(Location location) {
        motionAnalysisDao.insertLog(location);
        locationDao.addLocation(location);
        lastStoredLocationTime = location.getTime();
        stillLocation = null;
    }

    private void addLocation(MotionAnalysisLog log, Location location, long minDelay) {
        log.updateLocation(location);
        log.setLastLocation(location);
        motionAnalysisDao.updateLog(log);
        if (lastStoredLocationTime < 0 || location.getTime() - lastStoredLocationTime >= minDelay) {
            locationDao.addLocation(location);
            lastStoredLocationTime = location.getTime();
        }
    }

    /**
     * Sends the log with everything stored since it opened, then empties the tables for the next
     * one.
     */
    private void closeLog(MotionAnalysisLog log, long endTimestamp) {
        motionAnalysisDao.closeLog(endTimestamp);
        log.setEndTs(endTimestamp);
        MotionAnalysisType type;
        switch (log.getLastState()) {
            case DYNAMIC:
                type = MotionAnalysisType.DYNAMIC;
                break;
            case UNLOCATED:
                type = MotionAnalysisType.UNLOCATED;
                break;
            default:
                type = MotionAnalysisType.STATIC;
                break;
        }
        HerowMotionAnalysisLog herowLog = new HerowMotionAnalysisLog(log, type,
                locationDao.getLocations(),
                appStateDao.getAppStates(),
                motionDao.getMotions(),
                screenStateDao.getScreenStates(),
                nearbyPlaceDao.getNearbyPlaces());
        Logger.d(TAG, "close log: %s type: %s", log, type);
        analyticsManager.sendLog(herowLog);

        motionAnalysisDao.cleanTable();
        locationDao.cleanTable();
        appStateDao.cleanTable();
        motionDao.cleanTable();
        screenStateDao.cleanTable();
        nearbyPlaceDao.cleanTable();
        lastStoredLocationTime = -1;
        lastScreenOn = null;
        lastPlaceIds = new HashSet<>();
    }
}
