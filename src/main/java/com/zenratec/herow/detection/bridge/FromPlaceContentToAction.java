/*
 * Turns detected place contents into action objects and passes them to registered listeners.
 * Foreground contents become HerowPlaceInAppAction objects, reused from a shared LRU cache so one
 * action keeps its identity across detections; the latest list is remembered for listeners that
 * register later. Background contents become new HerowPlaceNotification objects on every call.
 * Listeners sit in copy-on-write sets per mode, so dispatch iterates a snapshot while listeners
 * are added or removed.
 */
package com.zenratec.herow.detection.bridge;

import com.zenratec.connectplace.common.content.detection.BackgroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.ForegroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.InProximityInBackground;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.herow.model.herow.HerowPlaceNotification;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.taskmanager.tools.ToolsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FromPlaceContentToAction implements InProximityInForeground<HerowContent>,
        InProximityInBackground<HerowContent>, ForegroundPlacesDetector<HerowPlaceInAppAction>,
        BackgroundPlacesDetector<HerowPlaceNotification>, AppStateListener {

    private static final String TAG = FromPlaceContentToAction.class.getSimpleName();
    /**
     * Copy-on-write sets ignore duplicate registrations, and each loop sees a snapshot taken when
     * it starts.
     */
    private final Set<InProximityInForeground<HerowPlaceInAppAction>> inProximityInForegrounds =
            new CopyOnWriteArraySet<>();
    private final Set<InProximityInBackground<HerowPlaceNotification>> inProximityInBackgrounds =
            new CopyOnWriteArraySet<>();
    private final HerowPlaceInAppActionCache herowPlaceInAppActionCache;
    /**
     * Replaced on each foreground dispatch and replayed to foreground listeners that register
     * while the app is visible.
     */
    private List<HerowPlaceInAppAction> lastForegroundContents;
    /**
     * Written only by the AppStateListener callbacks below.
     */
    private boolean isInForeground;

    public FromPlaceContentToAction() {
        this.lastForegroundContents = new ArrayList<>();
        this.isInForeground = false;
        // initInstance returns the existing singleton if there is one. The size 50 applies only to
        // the first creation, and every instance of this class shares that one cache.
        this.herowPlaceInAppActionCache = HerowPlaceInAppActionCache.initInstance(50);
    }

    @Override
    public void proximityContentsInForeground(List<HerowContent> foregroundPlaces) {
        TaskDebugingKt.debugTaskVerbose("foregroundPlaces=" + foregroundPlaces);
        List<HerowPlaceInAppAction> placesInAppAction = new ArrayList<>();

        for(HerowContent content: foregroundPlaces) {
            // Looks up by the content's campaign id when it has one, otherwise by its place id,
            // which is the same key put uses.
            HerowPlaceInAppAction inAppAction = herowPlaceInAppActionCache.get(content);

            if(inAppAction != null) {
                // A cached action is updated in place, so listeners receive the same object as
                // before, carrying the latest content and proximity.
                inAppAction.setHerowContent(content);
                inAppAction.setPlaceProximity(content.getProximity());
                placesInAppAction.add(inAppAction);
            } else {
                inAppAction = new HerowPlaceInAppAction(content);
                placesInAppAction.add(inAppAction);

                // Stored under put's campaign-or-place key, so the next detection of this content
                // finds this instance.
                herowPlaceInAppActionCache.put(inAppAction);
            }
        }
        // Listeners are handed this same list object, so clearing it in onAppInBackground also
        // empties the list they received.
        this.lastForegroundContents = placesInAppAction;
        TaskDebugingKt.debugTaskVerbose("placesInAppAction=" + placesInAppAction);
        for (InProximityInForeground<HerowPlaceInAppAction> inProximityInForeground : inProximityInForegrounds) {
            TaskDebugingKt.debugTaskVerbose("inProximityInForeground=" + inProximityInForeground);
            inProximityInForeground.proximityContentsInForeground(placesInAppAction);
        }
    }

    @Override
    public void proximityContentsInBackground(List<HerowContent> backgroundPlaces) {
        Logger.d(TAG, "proximityContentsInBackground");
        for(HerowContent backgroundPlace : backgroundPlaces) {
            Logger.d(TAG, "backgroundPlace: " + backgroundPlace.getPlaceId());
        }
        List<HerowPlaceNotification> placesNotifications = new ArrayList<>();
        // No cache here: each call builds fresh notifications, one per content, in input order.
        for(HerowContent content : backgroundPlaces) {
            placesNotifications.add(new HerowPlaceNotification(content));
        }
        TaskDebugingKt.debugTaskVerbose("placesNotifications=" + placesNotifications);
        for (InProximityInBackground<HerowPlaceNotification> inProximityInBackground : inProximityInBackgrounds) {
            TaskDebugingKt.debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);
            inProximityInBackground.proximityContentsInBackground(placesNotifications);
        }
    }

    @Override
    public void registerInProximityInBackground(InProximityInBackground<HerowPlaceNotification> inProximityInBackground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);
        inProximityInBackgrounds.add(inProximityInBackground);
    }

    @Override
    public void unregisterInProximityInBackground(InProximityInBackground<HerowPlaceNotification> inProximityInBackground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);
        inProximityInBackgrounds.remove(inProximityInBackground);
    }

    @Override
    public void registerInProximityInForeground(InProximityInForeground<HerowPlaceInAppAction> inProximityInForeground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInForeground=" + inProximityInForeground);
        // Adding an already registered listener leaves the set unchanged, but the replay below
        // still runs.
        inProximityInForegrounds.add(inProximityInForeground);

        // A late listener immediately gets the last contents while the app is visible
        if(ToolsKt.getApplicationOnForeground()) {
            TaskDebugingKt.debugTaskVerbose("FOREGROUND");
            // Replays whatever was last dispatched, which is an empty list before any detection or
            // after the app went to background.
            inProximityInForeground.proximityContentsInForeground(lastForegroundContents);
        }
    }

    @Override
    public void unregisterInProximityInForeground(InProximityInForeground<HerowPlaceInAppAction> inProximityInForeground) {
        TaskDebugingKt.debugTaskVerbose("inProximityInForeground=" + inProximityInForeground);
        inProximityInForegrounds.remove(inProximityInForeground);
    }

    public void clearCache() {
        // Clears the shared singleton cache, so later detections rebuild fresh action objects.
        herowPlaceInAppActionCache.evictAll();
    }

    @Override public void onAppInForeground() {
        isInForeground = true;
    }

    @Override public void onAppInBackground() {
        isInForeground = false;
        // Emptied so a listener registering after the app returns does not replay contents from
        // before it went to background.
        lastForegroundContents.clear();
    }
}
