/*
 * Relays place detection results in background: places reported by detection managers are merged
 * in the shared core merger, and once that merger resolves them into contents, successful results
 * are posted to the UI thread for the registered background listeners. The wrapper registers
 * itself as a resolver listener of the merger at construction, so no separate setup call is
 * needed. Whether contents go out is decided by the application-wide foreground flag read at
 * dispatch time.
 */
package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.detection.BackgroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.InProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;
import com.zenratec.connectplace.provider.ResolverListener;
import com.zenratec.connectplace.provider.model.ResolverInfo;
import com.zenratec.taskmanager.tasks.TaskManager;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.taskmanager.tools.ToolsKt;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Beacon and Location merger in background
 *
 */
public final class PlaceProximityBackgroundMerger<MyPlaceContent extends PlaceContent>
        implements PlaceInProximityInBackground, BackgroundPlacesDetector<MyPlaceContent>, ResolverListener<MyPlaceContent>, AppStateListener {

    /**
     * TAG
     */
    private static final String TAG = "PlaceProximityBackgroundMerger";

    private boolean isOnBackground = false;
    /**
     * Copy-on-write set: a duplicate listener is stored once, and dispatch loops over a snapshot,
     * so listeners added or removed during a dispatch don't disturb it.
     */
    private final Set<InProximityInBackground<MyPlaceContent>> proximityBackgroundSet;
    private final PlaceProximityMerger placeProximityMerger;

    /**
     * @param placeProximityMerger {@link PlaceProximityMerger}
     */
    public PlaceProximityBackgroundMerger(PlaceProximityMerger placeProximityMerger) {
        this.proximityBackgroundSet = new CopyOnWriteArraySet<>();
        this.placeProximityMerger = placeProximityMerger;

        // Registers before construction finishes; the merger can call onResolve from this point
        // on.
        placeProximityMerger.registerResolverListener(this);
    }

    @Override
    public void placesInProximityInBackground(DetectionManager<?> detectionManager, List<? extends Place> places) {
        TaskDebugingKt.debugTaskVerbose("detectionManager=" + detectionManager + "|places=" + places);
        // The raw List cast drops the wildcard type so the places can be handed to merge.
        placeProximityMerger.merge(detectionManager, (List) places);
    }

    @Override
    public void registerInProximityInBackground(InProximityInBackground<MyPlaceContent> inProximityInBackground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);
        // Registering does not replay earlier contents; the listener only gets the next successful
        // resolve.
        this.proximityBackgroundSet.add(inProximityInBackground);
    }

    @Override
    public void unregisterInProximityInBackground(InProximityInBackground<MyPlaceContent> inProximityInBackground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);
        this.proximityBackgroundSet.remove(inProximityInBackground);
    }

    @Override
    public void onResolve(ResolverInfo<MyPlaceContent> placeContentResolverInfo) {
        TaskDebugingKt.debugTaskVerbose("resolverInfo=" + placeContentResolverInfo);
        Logger.d(TAG, "Status: " + placeContentResolverInfo.getStatus().getValue() + ", message: " + placeContentResolverInfo.getStatus().name());
        // Other statuses are only logged, so background listeners never get content lists from
        // unsuccessful resolves.
        if (placeContentResolverInfo.getStatus() == ProviderStatus.SUCCESS) {
            dispatch(placeContentResolverInfo.getContentPlaceList());
        }
    }

    @Override
    public void onResolvingInProgress() {

    }

    /**
     * Dispatch contents on the UI thread when the application is in background
     * Else, do nothing
     *
     * @param contents List<MyPlaceContent>
     */
    public final void dispatch(final List<MyPlaceContent> contents) {
        // The check runs when dispatch is called, not when the runnable runs on the UI thread, so
        // contents posted just before the app comes to the foreground are still delivered.
        if (!ToolsKt.getApplicationOnForeground()) {
            TaskManager.INSTANCE.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Every listener gets the same list instance.
                    for (InProximityInBackground<MyPlaceContent> proximityContentListener : proximityBackgroundSet) {
                        proximityContentListener.proximityContentsInBackground(contents);
                    }
                }
            });
        }
    }

    @Override
    public void onAppInForeground() {
        isOnBackground = false;
    }

    @Override
    public void onAppInBackground() {
        isOnBackground = true;
    }

    void setIsOnBackground(boolean isOnBackground) {
        this.isOnBackground = isOnBackground;
    }

}
