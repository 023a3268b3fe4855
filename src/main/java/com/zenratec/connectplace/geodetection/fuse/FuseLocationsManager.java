package com.zenratec.connectplace.geodetection.fuse;

import com.zenratec.cachemanager.CacheManager;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StateManager;

/**
 * This class manage a fuse that activate when too much location updates have been received
 * Many conditions are checked to disactivate the fuse :
 *  <ul>
 * <li> If the algorithm do not reach the max authorized location updates in 1 hour, the updates
 * counter and the timer are reset. </li>
 * <li> If the max authorized updates are reached, the activation timer is set to 1 hour and the
 * futur fuse activation is disallowed until the authorisation date will be reached. </li>
 * <li> When the fuse should be disactivate (the max authorized date is reached), the fuse
 * disactivation is not immediate but is triggered only when a location update is received.</li>
 * </ul>
 *
 * The fuse state is stored and retrieved through the {@link CacheManager}
 */
public class FuseLocationsManager {

    private static final String TAG = "FuseLocationsManager";

    private static final String KEY_UPDATES_COUNTER = "geodetection.updatesCounter";
    private static final String KEY_MAX_AUTHORIZED_UPDATES = "geodetection.maxAuthorizedUpdates";
    private static final String KEY_CURRENT_UPDATES_TIMER = "geodetection.updatesTimer";
    private static final String KEY_NEW_AUTHORISED_TIMESTAMP = "geodetection.newAuthorisedTimestamp";
    private static final String KEY_IS_FUSE_ACTIVATED = "geodetection.isFuseActivated";

    /**
     * Default total locations accepted : 200
     */
    public static final int DEFAULT_MAX_UPDATE_LOCATIONS_AUTHORISED = 200;

    private int updatesCounter;
    private int maxAuthorizedUpdates;
    private long currentUpdatesTimer;
    private long newAuthorisedTimestamp;

    private boolean isFuseActivated;

    /**
     * -1 marks that there is no previous result. The next result then only sets the baseline time
     * and is counted, but adds nothing to the timer.
     */
    private long previousLocationResultTime = -1; // to avoid to process first update

    public static final FuseLocationsManager INSTANCE = new FuseLocationsManager();

    /**
     * The fuse state is restored from the cache, with defaults 0, 200, 0, -1 and false. A
     * FuseState is pushed at once so conditions see the persisted state.
     */
    private FuseLocationsManager() {
        CacheManager cacheManager = CacheManager.Companion.getINSTANCE();
        updatesCounter = cacheManager.getInt(KEY_UPDATES_COUNTER, 0);
        maxAuthorizedUpdates = cacheManager.getInt(KEY_MAX_AUTHORIZED_UPDATES, DEFAULT_MAX_UPDATE_LOCATIONS_AUTHORISED);
        currentUpdatesTimer = cacheManager.getLong(KEY_CURRENT_UPDATES_TIMER, 0);
        newAuthorisedTimestamp = cacheManager.getLong(KEY_NEW_AUTHORISED_TIMESTAMP, -1);
        isFuseActivated = cacheManager.getBoolean(KEY_IS_FUSE_ACTIVATED, false);

        StateManager.INSTANCE.pushState(new FuseState(isFuseActivated));
    }

    /**
     * While inactive, each result after the baseline adds its gap from the previous result to the
     * timer. The counter is checked before it is incremented, so with max 200 the fuse fires on
     * the 201st counted result. The result that fires the fuse is not counted.
     */
    public void updateFuseState(LocationResultState locationResultState) {
        if(!isFuseActivated) {
            if (previousLocationResultTime > 0) {
                long deltaBetweenTwoUpdates = locationResultState.time() - previousLocationResultTime;
                currentUpdatesTimer += deltaBetweenTwoUpdates;

                if (updatesCounter >= maxAuthorizedUpdates) {
                    isFuseActivated = true;
                    // 3600000 ms is one hour from now.
                    newAuthorisedTimestamp = Clock.getCurrentTime() + Clock.ONE_HOUR_MS;

                    // The parameters are pushed before cleanFuseState resets them, so they carry
                    // the counter and timer as they were at activation.
                    StateManager.INSTANCE.pushState(new FuseParametersState(maxAuthorizedUpdates, currentUpdatesTimer, newAuthorisedTimestamp));

                    // This also persists isFuseActivated = true. It resets the previous time so
                    // the first result after reactivation is only a baseline.
                    cleanFuseState(true);

                    StateManager.INSTANCE.pushState(new FuseState(isFuseActivated));

                    return;
                } else if ( currentUpdatesTimer >= Clock.ONE_HOUR_MS ) {
                    previousLocationResultTime = locationResultState.time();
                    cleanFuseState(false);

                    StateManager.INSTANCE.pushState(new FuseState(isFuseActivated));

                    return;
                }
            }
            previousLocationResultTime = locationResultState.time();
            updatesCounter++;
        } else {
            // While active, results are not counted. The fuse turns off only on a result that
            // arrives strictly after newAuthorisedTimestamp.
            if(Clock.getCurrentTime() > newAuthorisedTimestamp) {
                isFuseActivated = false;
            }
        }
        // The state is persisted and FuseState is pushed for every result, even when nothing
        // changed.
        saveFuseState();
        StateManager.INSTANCE.pushState(new FuseState(isFuseActivated));
    }

    /**
     * Pass true to also clear the previous result time.
     */
    private void cleanFuseState(boolean refreshPreviousLocationResultTime) {
        updatesCounter = 0;
        currentUpdatesTimer = 0;
        if(refreshPreviousLocationResultTime){
            previousLocationResultTime = -1;
        }

        saveFuseState();
    }

    private void saveFuseState() {
        CacheManager cacheManager = CacheManager.Companion.getINSTANCE();
        cacheManager.putBoolean(KEY_IS_FUSE_ACTIVATED, isFuseActivated);
        cacheManager.putInt(KEY_UPDATES_COUNTER, updatesCounter);
        cacheManager.putInt(KEY_MAX_AUTHORIZED_UPDATES, maxAuthorizedUpdates);
        cacheManager.putLong(KEY_CURRENT_UPDATES_TIMER, currentUpdatesTimer);
        cacheManager.putLong(KEY_NEW_AUTHORISED_TIMESTAMP, newAuthorisedTimestamp);
    }

    public boolean isFuseActivated() {
        Logger.d(TAG, "isFuseActivated: " + isFuseActivated);
        return isFuseActivated;
    }

    public int getUpdatesCounter() {
        return updatesCounter;
    }

    long getCurrentUpdatesTimer() {
        return currentUpdatesTimer;
    }
    
    long getNewAuthorisedTimestamp() {
        return newAuthorisedTimestamp;
    }

    /**
     * A null state resets the previous time to -1, so the next result only sets the baseline.
     */
    void setPreviousLocationResult(LocationResultState locationResultState) {
        if(locationResultState == null) {
            previousLocationResultTime = -1;
        } else {
            previousLocationResultTime = locationResultState.time();
        }
    }

    int getMaxAuthorizedUpdates() {
        return maxAuthorizedUpdates;
    }

    /**
     * To avoid to lock completly the SDK, the minimum authorized update for the fuse to be
     * authorised is 1.
     *
     * @param maxAuthorizedUpdates the max authorized location update to receive the fuse trigger.
     */
    public void setMaxAuthorizedUpdates(int maxAuthorizedUpdates) {
        // 0 or negative values become 1. The counter is not reset, so a new max below the current
        // counter fires the fuse on the next counted result.
        this.maxAuthorizedUpdates = Math.max(1, maxAuthorizedUpdates);
	    CacheManager.Companion.getINSTANCE().putInt(KEY_MAX_AUTHORIZED_UPDATES, this.maxAuthorizedUpdates);
    }

    @Override
    public String toString() {
        return "FuseLocationsManager [ " +
                "isFuseActivated=" + isFuseActivated +
                ", updatesCounter=" + updatesCounter +
                ", currentUpdatesTimer=" + (currentUpdatesTimer) + "(" + (currentUpdatesTimer/Clock.ONE_MINUTE_MS) + " min)" +
                ", newAuthorisedTimestamp=" + (newAuthorisedTimestamp) +
                ", previousLocationResultTime=" + previousLocationResultTime +
                " ]";
    }


}
