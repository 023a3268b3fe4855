/*
 * Wires place detection together: one core PlaceProximityMerger collects places from the detection
 * managers, and a foreground and a background wrapper, both built around it, relay its resolved
 * contents to the listeners registered here. App state changes fan out to both wrappers first and
 * then to every detection manager added later, in insertion order. Detection managers must be
 * added with addDetectionManager before setProximityHealthCheckManager is called, since only
 * managers already added receive the health check manager. A screen-on condition triggers a fresh
 * computation of the current places.
 */
package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.detection.BackgroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.ForegroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.InProximityInBackground;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.placedetection.model.LiveEventListener;
import com.zenratec.connectplace.placedetection.updater.PlaceProximityManagerUpdater;
import com.zenratec.connectplace.provider.PlaceContentResolverWithListener;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.conditions.ConditionListener;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.State;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Place detection, = compute list of places near the device
 *
 */
public final class PlaceDetectionManager<MyPlaceContent extends PlaceContent> implements AppStateListener, ParameterUpdater<PlaceProximityManagerUpdater>,
        ForegroundPlacesDetector<MyPlaceContent>, BackgroundPlacesDetector<MyPlaceContent>, ProximityHealthCheckManagerRegister, ConditionListener {

    /**
     * TAG
     */
    private static final String TAG = PlaceDetectionManager.class.getSimpleName();

    /**
     * Shared core merger; the two wrappers below forward detection results to it and register
     * themselves as its resolver listeners.
     */
    private final PlaceProximityMerger<MyPlaceContent> placeProximityMerger;
    private final PlaceProximityForegroundMerger<MyPlaceContent> placeProximityForegroundMerger;
    private final PlaceProximityBackgroundMerger<MyPlaceContent> placeProximityBackgroundMerger;

    private final List<ProximityHealthCheckManagerRegister> healthCheckManagerRegisters;
    /**
     * A set, so a detection manager added twice is stored once here, unlike in the two lists that
     * addDetectionManager also fills.
     */
    private final Set<DetectionManager<?>> detectionManagers;


    private final DataHolder dataHolder;
    /**
     * Called in insertion order: background merger, foreground merger, then each detection
     * manager.
     */
    private final List<AppStateListener> appStateListeners;

    /**
     * @param dataHolder            {@link DataHolder}
     * @param placeContentResolver {@link PlaceContentResolverWithListener}
     */
    public PlaceDetectionManager(final DataHolder dataHolder, PlaceContentResolverWithListener<MyPlaceContent> placeContentResolver) {
        this.dataHolder = dataHolder;
        /**
         * On appelle les différents mergers
         */
        placeProximityMerger = new PlaceProximityMerger<>(placeContentResolver, dataHolder);
        // The wrappers must be built after the core merger, since each registers with it in its
        // own constructor.
        placeProximityForegroundMerger = new PlaceProximityForegroundMerger<>(placeProximityMerger);
        placeProximityBackgroundMerger = new PlaceProximityBackgroundMerger<>(placeProximityMerger);

        healthCheckManagerRegisters = new ArrayList<>();
        detectionManagers = new HashSet<>();

        /** We define the behave of this manager depending on the state of the App */
        appStateListeners = new ArrayList<>();
        appStateListeners.add(placeProximityBackgroundMerger);
        appStateListeners.add(placeProximityForegroundMerger);

        /** If the screen is On, we make a new refresh actual Places */
        new ConditionBuilder().on(new ScreenOnState(true)).execute(this).build();
    }

    /**
     * Receives updates for the screen-on condition set up in the constructor; any matching state
     * counts as the screen turning on, and updates with only non-matching states are ignored.
     */
    @Override
    public void onConditionsUpdates(List<? extends State> matchingStates, List<? extends State> notMatchingStates) {
        if (matchingStates.size() > 0) {
            onScreenOn();
        }
    }

    /**
     * Refresh the list of actual Places, with a new computation
     */
    public void onScreenOn() {
        placeProximityMerger.refreshActualPlaces();
    }

    @Override
    public void onAppInForeground() {
        // The two wrappers hear of the change before any detection manager does.
        for (AppStateListener appStateListener : appStateListeners) {
            appStateListener.onAppInForeground();
        }
    }

    @Override
    public void onAppInBackground() {
        for (AppStateListener appStateListener : appStateListeners) {
            appStateListener.onAppInBackground();
        }
    }

    @Override
    public void registerInProximityInForeground(InProximityInForeground<MyPlaceContent> inProximityInForeground) {
        // The foreground wrapper immediately replays its last contents to its listeners when one
        // registers.
        placeProximityForegroundMerger.registerInProximityInForeground(inProximityInForeground);
    }

    @Override
    public void unregisterInProximityInForeground(InProximityInForeground<MyPlaceContent> inProximityInForeground) {
        placeProximityForegroundMerger.unregisterInProximityInForeground(inProximityInForeground);
    }

    @Override
    public void registerInProximityInBackground(InProximityInBackground<MyPlaceContent> inProximityInBackground) {
        // The background wrapper only stores the listener; it gets contents on the next successful
        // resolve while the app is not in foreground.
        placeProximityBackgroundMerger.registerInProximityInBackground(inProximityInBackground);
    }

    @Override
    public void unregisterInProximityInBackground(InProximityInBackground<MyPlaceContent> inProximityInBackground) {
        placeProximityBackgroundMerger.unregisterInProximityInBackground(inProximityInBackground);
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager healthCheckManager) {
        // Reaches only detection managers already added; managers added after this call don't get
        // the health check manager.
        for (ProximityHealthCheckManagerRegister healthCheckManagerRegister : healthCheckManagerRegisters) {
            healthCheckManagerRegister.setProximityHealthCheckManager(healthCheckManager);
        }
    }

    @Override
    public void updateParameters(PlaceProximityManagerUpdater updater) {
    }

    /**
     *
     * @param detectionManager DetectionManager
     */
    public final void addDetectionManager(DetectionManager<?> detectionManager) {
        // The detection manager reports foreground results to the foreground wrapper and
        // background results to the background wrapper, both of which merge them in the shared
        // core merger.
        detectionManager.registerPlaceInProximityInForeground(placeProximityForegroundMerger);
        detectionManager.registerPlaceInProximityInBackground(placeProximityBackgroundMerger);
        detectionManagers.add(detectionManager);
        // These are lists, so adding the same manager twice makes it receive each app state and
        // health check call twice.
        appStateListeners.add(detectionManager);
        healthCheckManagerRegisters.add(detectionManager);
    }


    /**
     * @param placeInProximity {@link PlaceInProximity}
     */
    public void registerPlaceInProximity(PlaceInProximity placeInProximity) {
        placeProximityMerger.registerPlaceInProximity(placeInProximity);
    }


    //-- TOOLS --//

    PlaceProximityMerger<MyPlaceContent> getPlaceProximityMerger() {
        // Package-private accessors returning the same instances this manager built.
        return placeProximityMerger;
    }

    PlaceProximityForegroundMerger<MyPlaceContent> getPlaceProximityForegroundMerger() {
        return placeProximityForegroundMerger;
    }

    PlaceProximityBackgroundMerger<MyPlaceContent> getPlaceProximityBackgroundMerger() {
        return placeProximityBackgroundMerger;
    }

    /**
     * Live events come from the core merger, so listeners registered here are held there.
     */
    public void registerLiveEventListener(LiveEventListener liveEventListener) {
        placeProximityMerger.registerLiveEventListener(liveEventListener);
    }
}
