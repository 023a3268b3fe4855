/*
 * Gathers the latest location, context and foreground or background state from its listener
 * callbacks and stamps them onto each live event before sending. onLiveEvent enriches every event
 * in the batch, then hands the whole list to a single LiveEventWs instance; the other callbacks
 * only update the fields it reads.
 */
package com.zenratec.herow.detection.live;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.places.LocationHistoric;
import com.zenratec.connectplace.placedetection.model.LiveEvent;
import com.zenratec.connectplace.placedetection.model.LiveEventListener;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;

import java.util.List;

public class LiveEventManager implements AppStateListener, LiveEventListener, LocationCallback, ContextListener<Context> {

    private static final String TAG = LiveEventManager.class.getSimpleName();

    private final LiveEventWs liveEventWs = new LiveEventWs();
    /**
     * Null until the first location update; until then onLiveEvent falls back to LocationHistoric.
     */
    private GeographicLocation lastLocation;
    /**
     * "fg" or "bg", or null before either app-state callback fires.
     */
    private String appState;
    private Context lastContext;


    @Override
    public void onLiveEvent(List<LiveEvent> liveEvents) {

        // An empty batch is neither enriched nor sent.
        if (liveEvents.size() > 0) {
            for (LiveEvent liveEvent : liveEvents) {
                if (lastLocation != null) {
                    Logger.d(TAG, "from callback lastLocation: " + lastLocation.toLocation());
                    liveEvent.setLocation(lastLocation.toLocation());
                } else {

                    // Without a callback location the historic last location is used; if that is
                    // null too, this method sets no location on the event.
                    GeographicLocation geographicLocation = LocationHistoric.INSTANCE.lastLocation();
                    if (geographicLocation != null) {
                        Logger.d(TAG, "from historic lastLocation: " + geographicLocation.toLocation());
                        liveEvent.setLocation(geographicLocation.toLocation());
                    }
                }

                // Context and app state are set only once known; before that this method leaves
                // them unset on the event.
                if (lastContext != null) {
                    liveEvent.setContext(lastContext);
                }

                if (appState != null) {
                    liveEvent.setAppState(appState);
                }
            }

            liveEventWs.sendLiveEvents(liveEvents);
        }
    }

    @Override
    public void onLocationUpdate(LocationResultState locationResult) {
        if (locationResult != null) {
            Logger.d(TAG, "lastLocation: " + locationResult.lastLocation().toLocation());
            lastLocation = locationResult.lastLocation();
        }
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> provider, Context oldContext) {
        // Stores the context passed as oldContext; a null one leaves the previous value in place.
        if (oldContext != null) {
            lastContext = oldContext;
        }
    }

    @Override
    public void onAppInForeground() {
        appState = "fg";
    }

    @Override
    public void onAppInBackground() {
        appState = "bg";
    }
}
