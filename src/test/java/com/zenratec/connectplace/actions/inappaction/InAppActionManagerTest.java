/*
 * Drives the in-app action manager with repeated foreground detection lists and records each
 * create and remove callback as a string, in call order. The listener accepts both kinds of call
 * by returning true. Counting detections shows how many lists in a row a proximity change needs
 * before the manager creates or removes the action.
 */
package com.zenratec.connectplace.actions.inappaction;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.connectplace.actions.TestPlace;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionRemoveStatus;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.common.content.PlaceProximity.PLACE_PROXIMITY;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app actions of places detected in foreground: shown once their conditions hold, removed when
 * they stop holding or the place is left.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppActionManagerTest {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private InAppActionManager<TestPlace> manager;

    @Before
    public void setUp() {
        manager = new InAppActionManager<>(ApplicationProvider.getApplicationContext());
        manager.setInAppActionListener(new InAppActionListener() {
            @Override
            public boolean createInAppAction(PlaceInAppAction placeInAppAction, InAppActionStatusManager statusManager) {
                events.add("create " + placeInAppAction.getPlaceId());
                return true;
            }

            @Override
            public boolean removeInAppAction(PlaceInAppAction placeInAppAction, InAppActionRemoveStatus status) {
                events.add("remove " + placeInAppAction.getPlaceId() + " " + status);
                return true;
            }
        });
    }

    /**
     * Each call passes a new list. A null place gives an empty list, which is how a test signals
     * that the place has gone.
     */
    private void detect(TestPlace place, int times) {
        for (int i = 0; i < times; i++) {
            manager.proximityContentsInForeground(place == null
                    ? new ArrayList<TestPlace>() : new ArrayList<>(Collections.singletonList(place)));
        }
    }

    @Test
    public void actionIsShownOnceInItsProximityAndRemovedWhenItLeavesIt() {
        TestPlace place = new TestPlace("p1");
        place.conditions = "=";
        place.actionProximity = PLACE_PROXIMITY.NEAR;
        place.proximity = PLACE_PROXIMITY.NEAR;

        // The proximity must hold for more than 3 detections in a row.
        detect(place, 4);
        assertEquals(Collections.emptyList(), events);
        // The fifth NEAR detection in a row is the first past the threshold, and it creates the
        // action.
        detect(place, 1);
        assertEquals(Collections.singletonList("create p1"), events);

        // Out of proximity, it is removed after more than 8 detections in a row.
        place.proximity = PLACE_PROXIMITY.FAR;
        // Ten FAR detections in all: the first nine keep the action, and the tenth removes it with
        // CONDITION_INVALID.
        detect(place, 9);
        assertEquals(1, events.size());
        detect(place, 1);
        assertEquals("remove p1 CONDITION_INVALID", events.get(1));
    }

    @Test
    public void actionWithoutConditionsIsShownAtOnceAndRemovedOnExit() {
        TestPlace place = new TestPlace("p1");

        // With the default "none" conditions, one detection is enough to create the action, and
        // one empty list removes it with PLACE_EXIT.
        detect(place, 1);
        detect(null, 1);
        assertEquals(java.util.Arrays.asList("create p1", "remove p1 PLACE_EXIT"), events);
    }
}
