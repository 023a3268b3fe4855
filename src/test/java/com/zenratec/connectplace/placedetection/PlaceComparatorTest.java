package com.zenratec.connectplace.placedetection;

import static org.junit.Assert.assertEquals;

import com.zenratec.connectplace.provider.TestPlaces.Beacon;
import com.zenratec.connectplace.provider.TestPlaces.Zone;

import org.junit.Test;

/**
 * The order of merged places must be a consistent one, or sorting 32 places or more can misplace
 * them or throw "Comparison method violates its general contract".
 */
public class PlaceComparatorTest {

    private final PlaceComparator comparator = new PlaceComparator();

    @Test
    public void orderIsTheSameWhicheverPlaceIsComparedFirst() {
        Beacon beacon = new Beacon("b", -70);
        Zone zone = new Zone("z", 10);
        assertEquals(-1, comparator.compare(beacon, zone));
        assertEquals(1, comparator.compare(zone, beacon));
        // Zones as far from their borders, inside or outside, are equal.
        assertEquals(0, comparator.compare(zone, new Zone("z2", -10)));
        assertEquals(0, comparator.compare(new Zone("z2", -10), zone));
    }
}
