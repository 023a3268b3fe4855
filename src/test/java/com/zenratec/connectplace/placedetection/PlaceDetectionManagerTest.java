/*
 * Drives PlaceDetectionManager through two FakeDetectionManager instances that pass what the test
 * reports straight to the listeners the manager registered on them. setUp wires both fakes and
 * three recording listeners that store id lists: one for merged places, and one each for contents
 * dispatched in foreground and in background. setAppInForeground updates StateManager before
 * notifying the manager. Tests idle the main looper before asserting, so that UI-thread deliveries
 * have run. The tests cover merge order and de-duplication, dispatch by app state, a resolver set
 * later, and a merge arriving from another thread.
 */
package com.zenratec.connectplace.placedetection;

import static com.zenratec.connectplace.provider.TestPlaces.ids;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.dataholder.DataHolderSharedPreferences;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.provider.PlaceContentResolverWithListener;
import com.zenratec.connectplace.provider.TestPlaces.AnsweringProvider;
import com.zenratec.connectplace.provider.TestPlaces.Beacon;
import com.zenratec.connectplace.provider.TestPlaces.Content;
import com.zenratec.connectplace.provider.TestPlaces.Zone;
import com.zenratec.taskmanager.TaskManagerTestSupport;
import com.zenratec.taskmanager.states.ApplicationForegroundState;
import com.zenratec.taskmanager.states.StateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PlaceDetectionManager: places from several detection managers, merged, sorted, resolved and
 * dispatched to the listeners of the app state they arrive in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetectionManagerTest {

    /** A detection manager whose detections the test reports. */
    static class FakeDetectionManager implements DetectionManager<Place> {
        /**
         * Holds whatever the manager passes to registerPlaceInProximityInForeground; it stays null
         * until then, and reportInForeground on null throws NullPointerException.
         */
        PlaceInProximityInForeground foreground;
        PlaceInProximityInBackground background;

        @Override
        public void registerPlaceInProximityInForeground(PlaceInProximityInForeground listener) {
            foreground = listener;
        }

        @Override
        public void registerPlaceInProximityInBackground(PlaceInProximityInBackground listener) {
            background = listener;
        }

        void reportInForeground(Place... places) {
            // Copied into an ArrayList so the manager gets a list it can change, which
            // Arrays.asList alone does not give. A call with no places reports an empty list,
            // meaning this manager has lost all its places.
            foreground.placesInProximityInForeground(this, new ArrayList<>(Arrays.asList(places)));
        }

        void reportInBackground(Place... places) {
            background.placesInProximityInBackground(this, new ArrayList<>(Arrays.asList(places)));
        }

        /**
         * These overrides do nothing: the fake keeps no parameters, ignores app-state changes and
         * the health check, and acts only when a report method is called.
         */
        @Override
        public void updateParameters(Place p) {
        }

        @Override
        public void onAppInForeground() {
        }

        @Override
        public void onAppInBackground() {
        }

        @Override
        public void setProximityHealthCheckManager(ProximityHealthCheckManager manager) {
        }
    }

    /**
     * Each entry holds the ids from one listener call, in call order, so tests read the latest
     * with last and count dispatches with size.
     */
    private final List<List<String>> merged = new ArrayList<>();
    private final List<List<String>> inForeground = new ArrayList<>();
    private final List<List<String>> inBackground = new ArrayList<>();
    private final FakeDetectionManager first = new FakeDetectionManager();
    private final FakeDetectionManager second = new FakeDetectionManager();
    private PlaceDetectionManager<Content> placeDetectionManager;

    @Before
    public void setUp() {
        Application application = ApplicationProvider.getApplicationContext();
        TaskManagerTestSupport.startTaskManager(application);
        // AnsweringProvider answers at once with one Content per place, so the content ids a
        // listener gets match the place ids that were resolved.
        placeDetectionManager = new PlaceDetectionManager<>(new DataHolderSharedPreferences(application, "test"),
                new PlaceContentResolverWithListener<>(new AnsweringProvider()));
        placeDetectionManager.addDetectionManager(first);
        placeDetectionManager.addDetectionManager(second);
        // The merged-places listener receives places before resolution; the two others receive
        // resolved contents.
        placeDetectionManager.registerPlaceInProximity(places -> merged.add(ids(places)));
        placeDetectionManager.registerInProximityInForeground(contents -> inForeground.add(ids(contents)));
        placeDetectionManager.registerInProximityInBackground(contents -> inBackground.add(ids(contents)));
    }

    /**
     * The state is pushed and waited for first, so StateManager already holds the new state when
     * onAppInForeground or onAppInBackground runs.
     */
    private void setAppInForeground(boolean foreground) {
        StateManager.INSTANCE.pushAndWait(new ApplicationForegroundState(foreground));
        if (foreground) {
            placeDetectionManager.onAppInForeground();
        } else {
            placeDetectionManager.onAppInBackground();
        }
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was recorded, so an expected dispatch that
     * never came fails the test with an error.
     */
    private static List<String> last(List<List<String>> lists) {
        return lists.get(lists.size() - 1);
    }

    @Test
    public void placesOfAllDetectionManagersAreMergedSortedAndDispatchedByAppState() {
        setAppInForeground(true);
        // Worked example: b2 at -60 ranks before b1 at -80 because its RSSI is stronger, and z2 at
        // 10 from its border (inside) ranks before z1 at 50. z1 comes from both managers but is
        // kept once.
        first.reportInForeground(new Zone("z1", 50), new Beacon("b1", -80));
        second.reportInForeground(new Beacon("b2", -60), new Zone("z1", 50), new Zone("z2", -10));
        shadowOf(Looper.getMainLooper()).idle();

        // Beacons first by RSSI, then zones by distance to their border; z1 only once.
        List<String> expected = Arrays.asList("b2", "b1", "z2", "z1");
        assertEquals(expected, last(merged));
        assertEquals(expected, last(inForeground));
        // Nothing goes to the background listeners while the app is in foreground.
        assertEquals(0, inBackground.size());

        setAppInForeground(false);
        // Saved so the last assertion can show that no foreground dispatch happens after the
        // switch to background.
        int foregroundDispatches = inForeground.size();
        // The first manager loses z1, but the second still reports it until it loses all its places.
        first.reportInBackground(new Beacon("b1", -70));
        // An empty report: the second manager no longer sees any of its places.
        second.reportInBackground();
        shadowOf(Looper.getMainLooper()).idle();

        // After the first report, the second manager still holds b2, z1 and z2, so the merge is b2
        // (-60), b1 (-70), z2, z1, in the same order as before. After the second report, only b1
        // is left.
        assertEquals(Arrays.asList(expected, Collections.singletonList("b1")), inBackground);
        assertEquals(Collections.singletonList("b1"), last(merged));
        assertEquals(foregroundDispatches, inForeground.size());
    }

    @Test
    public void contentsResolvedInForegroundReachListenersAfterGoingToBackground() {
        setAppInForeground(true);
        first.reportInForeground(new Zone("z1", 50));
        // The app goes to background before the UI thread delivers the resolved contents.
        setAppInForeground(false);
        // The looper is idled only after the switch, so the delivery posted while in foreground
        // still has to reach the foreground listeners.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("z1"), last(inForeground));
    }

    @Test
    public void aResolverSetLaterStillDeliversContentsToTheListeners() {
        // The resolver is replaced through the merger before any detection, and the listeners
        // registered in setUp must still receive its contents.
        placeDetectionManager.getPlaceProximityMerger().updateParameters(
                new PlaceContentResolverWithListener<>(new AnsweringProvider()));
        setAppInForeground(true);
        first.reportInForeground(new Zone("z1", 50));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("z1"), last(inForeground));
    }

    @Test
    public void aMergeFromAnotherThreadWaitsWhileListenersReadThePlaces() throws Exception {
        // A one-element array lets the lambda store the thread. The null check makes sure only the
        // first place read starts it.
        final Thread[] concurrentMerge = new Thread[1];
        placeDetectionManager.registerPlaceInProximity(places -> {
            for (Place place : places) {
                if (concurrentMerge[0] == null) {
                    concurrentMerge[0] = new Thread(() -> second.reportInBackground(new Zone("z2", 10)));
                    concurrentMerge[0].start();
                    try {
                        // The join is capped at 500 ms so the test goes on even if the other
                        // thread's merge has to wait for this listener to return.
                        concurrentMerge[0].join(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        first.reportInBackground(new Zone("z1", 50));
        // Waits until the concurrent merge has finished before reading merged.
        concurrentMerge[0].join();

        // The second merge holds both zones: z2 at 10 from its border comes before z1 at 50.
        assertEquals(Arrays.asList("z2", "z1"), last(merged));
    }
}
