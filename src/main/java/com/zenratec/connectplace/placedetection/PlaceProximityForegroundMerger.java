/*
 * Relays place detection results in foreground: places from detection managers go to the shared
 * core merger, and each resolved content list is posted to the registered foreground listeners on
 * the UI thread while the application is in the foreground. The last dispatched list is kept so a
 * newly registered listener gets current contents at once, and it is cleared when the app goes to
 * background. The wrapper registers itself with the merger at construction.
 */
package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.ForegroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.provider.ResolverListener;
import com.zenratec.connectplace.provider.model.ResolverInfo;
import com.zenratec.taskmanager.tasks.TaskManager;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.taskmanager.tools.ToolsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Beacon and Location merger in foreground
 *
 */
public final class PlaceProximityForegroundMerger<MyPlaceContent extends PlaceContent>
        implements PlaceInProximityInForeground, ForegroundPlacesDetector<MyPlaceContent>, ResolverListener<MyPlaceContent>, AppStateListener {

    /**
     * TAG
     */
    private static final String TAG = "PlaceProximityForegroundMerger";

    private boolean isOnForeground = false;
    private final PlaceProximityMerger placeProximityMerger;
    private final Set<InProximityInForeground<MyPlaceContent>> proximityForegroundSet;
    /**
     * Same list instance that was last dispatched; starts empty and is reset to empty on
     * background.
     */
    private List<MyPlaceContent> lastContents;

    /**
     * @param placeProximityMerger {@link PlaceProximityMerger}
     */
    public PlaceProximityForegroundMerger(PlaceProximityMerger placeProximityMerger) {
        this.placeProximityMerger = placeProximityMerger;
        this.proximityForegroundSet = new CopyOnWriteArraySet<>();
        lastContents = new ArrayList<>();

        placeProximityMerger.registerResolverListener(this);
    }

    @Override
    public void placesInProximityInForeground(DetectionManager<?> detectionManager, List<? extends Place> places) {
        TaskDebugingKt.debugTaskVerbose("detectionManager=" + detectionManager + "|places=" + places);
        // The raw List cast drops the wildcard type so the places can be handed to merge.
        placeProximityMerger.merge(detectionManager, (List) places);
    }

    @Override
    public void registerInProximityInForeground(InProximityInForeground<MyPlaceContent> inProximityInForeground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInForeground=" + inProximityInForeground);
        this.proximityForegroundSet.add(inProximityInForeground);
        // Replays lastContents through dispatch, so every listener, not just the new one, gets the
        // list again; nothing is sent if the app is not in foreground at this moment.
        dispatch(lastContents);
    }

    @Override
    public void unregisterInProximityInForeground(InProximityInForeground<MyPlaceContent> inProximityInForeground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInForeground=" + inProximityInForeground);
        this.proximityForegroundSet.remove(inProximityInForeground);
    }

    @Override
    public void onResolve(ResolverInfo<MyPlaceContent> placeContentResolverInfo) {
        Logger.d(TAG, "Status: " + placeContentResolverInfo.getStatus().getValue() + ", message: " + placeContentResolverInfo.getStatus().name());
        // Unlike the background wrapper, dispatches whatever the status, so listeners also get the
        // content list of unsuccessful resolves.
        dispatch(placeContentResolverInfo.getContentPlaceList());
    }

    @Override
    public void onResolvingInProgress() {

    }

    /**
     * Dispatch contents on the UI thread when the application is in foreground,
     * and keep them as the last contents
     * Else, do nothing
     *
     * @param contents List<MyPlaceContent>
     */
    private void dispatch(final List<MyPlaceContent> contents) {
        // lastContents only changes when the foreground check passes, so results arriving in
        // background are dropped and never replayed later.
        if (ToolsKt.getApplicationOnForeground()) {
            lastContents = contents;
            TaskManager.INSTANCE.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread over a snapshot of the copy-on-write set, so listeners
                    // may unregister from inside the callback.
                    for (InProximityInForeground<MyPlaceContent> proximityInForeground : proximityForegroundSet) {
                        proximityInForeground.proximityContentsInForeground(contents);
                    }
                }
            });
        }
    }

    @Override
    public void onAppInForeground() {
        isOnForeground = true;
    }

    @Override
    public void onAppInBackground() {
        isOnForeground = false;
        // Cleared so a listener registered after a return to foreground is not given contents from
        // before the background period.
        lastContents = new ArrayList<>();
    }

    public void setIsOnForeground(boolean isOnForeground) {
        TaskDebugingKt.debugTaskVerbose("isOnForeground=" + isOnForeground);
        this.isOnForeground = isOnForeground;
    }

}
