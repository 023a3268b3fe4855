/*
 * Keeps a bounded, timestamp-ordered history of locations and recomputes an average user speed
 * each time a location is added. Both add() variants lock the history, append and then call
 * update(), which scans the whole list. lastLocation() reads index 0 under the same lock, and
 * clear() resets the list, the speed and the update flag.
 */
package com.zenratec.connectplace.geodetection.places;

import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.common.utils.collections.LimitedSizeSortedList;
import com.zenratec.connectplace.geodetection.model.comparator.PlaceLocationTimestampComparator;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHistoric {

    static final double DEFAULT_SPEED = 1.45;
    /**
     * Size limit passed to the history list.
     */
    private final static int HISTORIC_MAXIMUM_SIZE = 512;

    public final static LocationHistoric INSTANCE = new LocationHistoric();

    private final LimitedSizeSortedList<GeographicLocation> historic = new LimitedSizeSortedList<>(HISTORIC_MAXIMUM_SIZE, GeographicLocation.class, PlaceLocationTimestampComparator.INSTANCE);

    private double userSpeed = DEFAULT_SPEED;
    private final AtomicBoolean historicUpdated = new AtomicBoolean(false);

    private LocationHistoric() {
    }

    void clear() {
        historic.clear();
        userSpeed = DEFAULT_SPEED;
        historicUpdated.set(false);
    }

    // Averages the reported speeds, or the speed derived from consecutive locations when none is reported
    private void update() {
        GeographicLocation previousLocation = null;

        double speed;
        double sum = 0.;
        int N = 0;

        for (GeographicLocation loc : historic) {
            speed = loc.speed();

            if (speed > 0) {
                sum += speed;
                N++;
            } else {
                if (previousLocation != null) {
                    double distance = previousLocation.distanceTo(loc);
                    long time_diff = Math.abs(previousLocation.timestamp() - loc.timestamp());

                    // A derived speed needs more than one second between the two locations. For
                    // example, 50 apart over 20000 ms gives 50*1000/20000 = 2.5; locations closer
                    // in time add nothing.
                    if (time_diff > 1000) {
                        speed = distance * 1000 / time_diff;

                        sum += speed;
                        N++;
                    }
                }
            }

            previousLocation = loc;
        }

        // If nothing contributed, or the speeds sum to zero, the previous userSpeed is kept rather
        // than reset.
        if (N > 0 && !Utilities.isZero(sum)) {
            userSpeed = sum / N;
        }

        // Sets historicUpdated and wakes any thread waiting on it, under its monitor.
        synchronized (historicUpdated) {
            historicUpdated.set(true);
            historicUpdated.notifyAll();
        }
    }

    private void addInternal(GeographicLocation loc) {
        historic.add(loc);
    }

    public void add(GeographicLocation loc) {
        synchronized (historic) {
            addInternal(loc);
            update();
        }
    }

    public void add(LocationResultState loc) {
        synchronized (historic) {
            addInternal(loc.lastLocation());
            update();
        }
    }

    public GeographicLocation lastLocation() {
        synchronized (historic) {
            // Returns null on an empty history; otherwise it returns whichever entry
            // PlaceLocationTimestampComparator sorts first.
            return historic.empty() ? null : historic.get(0);
        }
    }

    double userSpeed() {
        return DEFAULT_SPEED;
    }
}
