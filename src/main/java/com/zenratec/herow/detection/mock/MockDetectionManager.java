/*
 * Simulates proximity detection. The public emit and stopEmittingIn methods schedule a
 * MockRunnable on the background handler after a delay in milliseconds. When the runnable runs, it
 * adds one place to the shared emittingPlaces list, or clears that list, and then reports the
 * whole list. The isInBackground flag, set by onAppInForeground and onAppInBackground, decides
 * whether the background listeners or the foreground listeners are notified.
 */
package com.zenratec.herow.detection.mock;

import android.location.Location;
import android.os.Handler;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.herow.model.parser.AppleBeacon;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MockDetectionManager implements DetectionManager<Place> {

    private static final String TAG = MockDetectionManager.class.getSimpleName();
    /**
     * Scheduled emits and stops all run on this handler, so several can be pending at once.
     */
    private final Handler handler = TaskManagerKt.getBackgroundHandler();

    /**
     * Listeners are appended without duplicate checks, so a listener registered twice is notified
     * twice.
     */
    final List<PlaceInProximityInBackground> inProximityInBackgrounds = new ArrayList<>();
    final List<PlaceInProximityInForeground> inProximityInForegrounds = new ArrayList<>();

    /**
     * Holds the places currently reported. Each emit appends one, duplicates included, and
     * stopEmitting empties it. Listeners receive this same list object, not a copy.
     */
    final List<Place> emittingPlaces = new ArrayList<>();

    /**
     * Starts true, so emissions made before any onAppInForeground call go to the background
     * listeners.
     */
    boolean isInBackground = true;

    public MockDetectionManager() {

    }

    @Override
    public void updateParameters(Place place) {

    }

    @Override
    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        inProximityInBackgrounds.add(placeInProximityInBackground);
    }

    @Override
    public void registerPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground) {
        inProximityInForegrounds.add(placeInProximityInForeground);
    }

    @Override
    public void onAppInForeground() {
        isInBackground = false;
    }

    @Override
    public void onAppInBackground() {
        isInBackground = true;
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckDelegate) {

    }

    public void emit(String permissionId, int duration) {
        emit(permissionId, duration, true);
    }

    public void emit(String permissionId, int duration, boolean retriggerable) {
        // Builds a geographic place at fixed coordinates 0,0, identified by permissionId; only the
        // id and the retriggerable flag vary between calls.
        Location loc = new Location("mockProvider");
        loc.setLongitude(0);
        loc.setLatitude(0);
        Place place = new HerowPlaceLocation(permissionId, new GeographicLocation("mockProvider", loc), 100, retriggerable);
        handler.postDelayed(new MockRunnable(this, place, MockType.EMIT), duration);
    }

    public void emit(String id1, String id2, String id3, int duration) {
        // The AppleBeacon is passed to MockRunnable as a Place and then follows the same emit path
        // as a geographic place.
        Beacon beaconForTestReferences = new AppleBeacon.Builder().setId1(id1).setId2(id2).setId3(id3).build();
        handler.postDelayed(new MockRunnable(this, beaconForTestReferences, MockType.EMIT), duration);
    }

    public void stopEmittingIn(int duration) {
        // A stop clears every place at once, and an emit that runs after this stop adds its place
        // back.
        handler.postDelayed(new MockRunnable(this, null, MockType.STOP), duration);
    }

    void emit(final Place place) {
        Logger.d(TAG, "emit with place: " + place);
        emittingPlaces.add(place);
        emitPlaces();
    }

    void stopEmitting() {
        Logger.d(TAG, "stopEmitting");
        emittingPlaces.clear();
        // Listeners are still called after clearing, with the empty list, which is how they learn
        // that nothing is in proximity.
        emitPlaces();
    }

    /**
     * The set of listeners is chosen by isInBackground at the moment the runnable runs, not when
     * it was scheduled.
     */
    void emitPlaces() {
        if (isInBackground) {
            for (PlaceInProximityInBackground onPlaceInProximity : inProximityInBackgrounds) {
                onPlaceInProximity.placesInProximityInBackground(this, emittingPlaces);
            }
        } else {
            for (PlaceInProximityInForeground onPlaceInProximity : inProximityInForegrounds) {
                onPlaceInProximity.placesInProximityInForeground(this, emittingPlaces);
            }
        }
    }

    private enum MockType {
        EMIT,
        STOP
    }

    class MockRunnable implements Runnable {

        private final Place place;

        private final WeakReference<MockDetectionManager> mockDetectionManagerWeakReference;

        private final MockType mockType;

        MockRunnable(MockDetectionManager mockDetectionManager, Place place, MockType mockType) {
            // The weak reference lets the manager be garbage-collected while a runnable is
            // pending, and run then does nothing. For STOP, place is null and unused.
            this.mockDetectionManagerWeakReference = new WeakReference<>(mockDetectionManager);
            this.place = place;
            this.mockType = mockType;
        }

        @Override
        public void run() {
            MockDetectionManager mockDetectionManager = mockDetectionManagerWeakReference.get();
            if (mockDetectionManager != null) {
                if (MockType.EMIT == mockType) {
                    mockDetectionManager.emit(place);
                } else {
                    mockDetectionManager.stopEmitting();
                }
            }
        }
    }

}
