/*
 * Turns each new list of detected places into enter and exit live events by comparing the IDs of
 * live-event location places with the IDs seen on the previous call. The previous IDs are kept in
 * memory and also saved through the DataHolder, which is read back in the constructor, so the
 * comparison can carry over to a new instance. computeEvents reads and replaces the previous IDs,
 * then passes the resulting event list to every registered listener.
 */
package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.placedetection.model.LiveEvent;
import com.zenratec.connectplace.placedetection.model.LiveEventListener;
import com.zenratec.connectplace.placedetection.model.LiveEventType;

import java.util.ArrayList;
import java.util.List;

class LiveEventGenerator {

    private static final String TAG = LiveEventGenerator.class.getSimpleName();

    private static final String KEY_PREVIOUS_PLACES = "key_place_detection_previous_places";

    private final List<LiveEventListener> liveEventListenerList = new ArrayList<>();

    private final DataHolder dataHolder;
    /**
     * Null until a first list has been saved; while null, the next computeEvents reports every
     * current place as an ENTER.
     */
    private List<String> previousPlacesIds;

    public LiveEventGenerator(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        this.previousPlacesIds = dataHolder.loadObject(KEY_PREVIOUS_PLACES, List.class, null);
    }

    /**
     * Example: previous [A, B] and new [B, C] give EXIT A then ENTER C, since exits are collected
     * before enters. Listeners are notified even when the event list is empty.
     */
    void computeEvents(List<Place> places) {
        Logger.d(TAG, "places: " + places);
        List<LiveEvent> liveEvents = new ArrayList<>();
        List<String> newPlacesIds = getNewPlacesIds(places);
        if (previousPlacesIds == null) {
            for (String placeId : newPlacesIds) {
                liveEvents.add(new LiveEvent(placeId, LiveEventType.ENTER));
            }
        } else {
            /** For exit liveEvents */
            for (String placeId : previousPlacesIds) {
                /** If new Places don't contain the old ones, we add Exit LiveEvents */
                if (!newPlacesIds.contains(placeId)) {
                    liveEvents.add(new LiveEvent(placeId, LiveEventType.EXIT));
                }
            }
            /** For enter liveEvents */
            for (String placeId : newPlacesIds) {
                /** If the old places don't contain the new Ones, we add Enter LiveEvents */
                if (!previousPlacesIds.contains(placeId)) {
                    liveEvents.add(new LiveEvent(placeId, LiveEventType.ENTER));
                }
            }
        }
        // Replaced and saved before listeners run, so the next call diffs against this list even
        // if a listener throws.
        previousPlacesIds = newPlacesIds;
        dataHolder.saveObject(KEY_PREVIOUS_PLACES, newPlacesIds);
        dataHolder.apply();

        Logger.d(TAG, "live event dispatchers - liveEvents size: " + liveEvents.size());
        notifyDispatchers(liveEvents);
    }

    private List<String> getNewPlacesIds(List<Place> places) {
        List<String> placeIds = new ArrayList<>();
        for (Place place : places) {
            // Only location places flagged as live events count; beacons and other place types
            // never produce live events.
            if (place instanceof PlaceLocation && ((PlaceLocation) place).isLiveEvent()) {
                placeIds.add(place.getId());
            }
        }
        return placeIds;
    }

    public synchronized void registerLiveEventListener(LiveEventListener liveEventListener) {
        // Duplicate registrations are ignored, with listeners compared by their equals.
        if (!liveEventListenerList.contains(liveEventListener)) {
            liveEventListenerList.add(liveEventListener);
        }
    }

    private synchronized void notifyDispatchers(List<LiveEvent> liveEvents) {
        for (LiveEventListener liveEventListener : liveEventListenerList) {
            liveEventListener.onLiveEvent(liveEvents);
        }
    }

}
