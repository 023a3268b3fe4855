package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.utils.collections.ListUtils;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.DeviceUtils;
import com.zenratec.herow.analytics.OnAirplaneModeListener;
import com.zenratec.herow.detection.analytics.model.HerowLogContext;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.conditions.ConditionListener;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a context log on a location update, on a change in places in proximity, on a context
 * update after the device has moved, and on an airplane mode change. Every log carries the latest
 * known context, location, places and screen state.
 */
public class LogGeneratorContext implements ContextListener<Context>, ConditionListener, LocationCallback, PlaceInProximity, OnAirplaneModeListener {

    private static final String TAG = LogGeneratorContext.class.getSimpleName();
    private final AnalyticsManager analyticsManager;

    private Context previousContext;
    private List<Place> previousList;
    private boolean isScreenOn = false;


    private GeographicLocation lastLocation;
    private GeographicLocation lastLocationWhileOnContextUpdate;

    private final DeviceUtils deviceUtils;

    public LogGeneratorContext(AnalyticsManager analyticsManager, DeviceUtils deviceUtils) {
        previousList = new ArrayList<>();
        this.analyticsManager = analyticsManager;
        this.deviceUtils = deviceUtils;
        this.deviceUtils.registerAirplaneModeListener(this);
        // onConditionsUpdates receives the screen-on condition states, which drive isScreenOn.
        new ConditionBuilder().on(new ScreenOnState(true)).execute(this).build();
    }

    @Override
    public void onLocationUpdate(LocationResultState locationResultState) {
        // A null location result is ignored and sends no log.
        if (null != locationResultState) {
            lastLocation = locationResultState.lastLocation();
            sendLog();
        }
    }

    @Override
    public void placesInProximity(List<Place> list) {
        // Only a change in the place list sends a log. A copy is stored so later changes to the
        // caller's list do not affect the comparison.
        synchronized (list) {
            if (!ListUtils.isEquals(previousList, list)) {
                previousList = new ArrayList<>(list);
                sendLog();
            }
        }
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> provider, Context previousContext) {
        // The context passed by the provider is the one stored and sent in the log.
        this.previousContext = previousContext;
        // On a context update, a log is sent only if the location changed since the previous
        // context update. The location is recorded after the check so the next update compares
        // against it.
        if (!isSameLocation())
            sendLog();
        lastLocationWhileOnContextUpdate = lastLocation;
    }

    private boolean isSameLocation() {
        // Before any location has been received, this counts as a different location, so the log
        // is sent.
        if (null == lastLocation) {
            return false;
        } else {
            if(lastLocation.samePosition(lastLocationWhileOnContextUpdate)) {
                return true;
            }else {
                return false;
            }
        }
    }

    private void sendLog() {
        HerowLogContext herowLogContext = new HerowLogContext(previousContext, lastLocation, previousList, isScreenOn);
        analyticsManager.sendLog(herowLogContext);
    }

    @Override
    public void onConditionsUpdates(List<? extends State> matchingStates, List<? extends State> notMatchingStates) {
        // Screen on means at least one screen-on state is currently active.
        isScreenOn = matchingStates.size() > 0;
    }

    @Override
    public void onAirplaneModeChange() {
        sendLog();
    }
}
