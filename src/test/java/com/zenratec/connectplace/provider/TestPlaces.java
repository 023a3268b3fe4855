/*
 * Provides small Place, beacon, zone and content types, plus a provider that answers at once, for
 * use by the resolver and detection tests. Places are equal by id, so a place reported by two
 * managers merges into one. Beacon varies only in RSSI and Zone only in distance to its border,
 * which are the values the tests change. AnsweringProvider turns each fetch into one Content per
 * place, or into the preset error. The ids helper flattens places or contents into id strings for
 * assertions.
 */
package com.zenratec.connectplace.provider;

import android.location.Location;
import android.os.Parcel;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceBeacon;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.provider.model.FetchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Places, contents and a provider for the provider and place detection tests.
 */
public final class TestPlaces {

    private TestPlaces() {
    }

    /** Equal by id, as the merger's de-duplication expects. */
    public abstract static class TestPlace implements Place {
        /**
         * Must not be null, because equals and hashCode both dereference it.
         */
        final String id;

        TestPlace(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
        }

        @Override
        public boolean equals(Object o) {
            // Subclass is ignored: a Beacon and a Zone with the same id are equal.
            return o instanceof TestPlace && ((TestPlace) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Beacon extends TestPlace implements PlaceBeacon {
        final int rssi;

        public Beacon(String id, int rssi) {
            super(id);
            this.rssi = rssi;
        }

        @Override
        public int getRssi() {
            return rssi;
        }
    }

    public static class Zone extends TestPlace implements PlaceLocation {
        /**
         * Not final, because setDistanceToBorder changes it. Negative values are allowed, and the
         * tests use -10 alongside 10.
         */
        float distanceToBorder;

        public Zone(String id, float distanceToBorder) {
            super(id);
            this.distanceToBorder = distanceToBorder;
        }

        @Override
        public Location getLocation() {
            // A new Location with no coordinates set. Radius, distance and live-event flag are
            // also fixed, so zones differ only by id and distance to border.
            return new Location("test");
        }

        @Override
        public int getRadius() {
            return 100;
        }

        @Override
        public float getDistance() {
            return 0;
        }

        @Override
        public void setDistance(float distance) {
        }

        @Override
        public float distanceToBorder() {
            return distanceToBorder;
        }

        @Override
        public void setDistanceToBorder(float distanceToBorder) {
            this.distanceToBorder = distanceToBorder;
        }

        @Override
        public boolean isLiveEvent() {
            return false;
        }
    }

    public static class Content implements PlaceContent {
        final String placeId;

        public Content(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        @Override
        public String toString() {
            return "content-" + placeId;
        }
    }

    /** Records each fetch; answers it at once with one content per place, or with the given error. */
    public static class AnsweringProvider implements Provider<Content> {
        /**
         * One entry per fetch, holding the ids of the places asked for, in order. The tests count
         * calls with its size.
         */
        public final List<List<String>> fetched = new ArrayList<>();
        /**
         * When not null, each fetch is still recorded and then fails with this error.
         */
        public ErrorProviderInfo error;

        @Override
        public void fetch(FetchData fetchData, Receiver<Content> receiver) {
            fetched.add(ids(fetchData.getPlaces()));
            if (error != null) {
                receiver.receiveError(fetchData.getId(), fetchData.getPlaces(), error);
                return;
            }
            List<Content> contents = new ArrayList<>();
            for (Place place : fetchData.getPlaces()) {
                contents.add(new Content(place.getId()));
            }
            // The unresolved list is empty, because every place received a content.
            receiver.receiveUpdate(fetchData.getId(), contents, new ArrayList<Place>());
        }
    }

    /**
     * Elements that are not Place are cast to PlaceContent, so any other type throws
     * ClassCastException.
     */
    public static List<String> ids(List<?> placesOrContents) {
        List<String> ids = new ArrayList<>();
        for (Object o : placesOrContents) {
            ids.add(o instanceof Place ? ((Place) o).getId() : ((PlaceContent) o).getPlaceId());
        }
        return ids;
    }
}
