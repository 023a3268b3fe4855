/*
 * State carried through StateManager to report the current list of alive ranged beacons. It is
 * parcelable, so it is written to and rebuilt from a Parcel as a typed list of RangedBeacon.
 */
package com.zenratec.connectplace.beacondetection.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.taskmanager.states.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AliveBeaconListChanged implements State {

    private final List<RangedBeacon> beacons;

    public AliveBeaconListChanged(final List<RangedBeacon> beacons) {
        this.beacons = beacons;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(beacons);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity only, so two instances holding the same beacons still compare
        // unequal.
        return this == o;
    }

    @Override
    public int hashCode() {
        // Uses Object's hash, which agrees with the identity-only equals.
        return super.hashCode();
    }

    public List<RangedBeacon> beacons() {
        // A read-only view of the list given to the constructor; changes made through that
        // original list still show here.
        return Collections.unmodifiableList(beacons);
    }

    @Override
    public String toString() {
        return "AliveBeaconListChanged(" + beacons + ")";
    }

    public static final Parcelable.Creator<AliveBeaconListChanged> CREATOR = new Parcelable.Creator<AliveBeaconListChanged>() {

        @Override
        public AliveBeaconListChanged createFromParcel(Parcel source) {
            // Rebuilds the list in the order writeToParcel wrote it, using RangedBeacon's creator
            // for each entry.
            final List<RangedBeacon> beacons = new ArrayList<>();
            source.readTypedList(beacons, RangedBeacon.CREATOR);
            return new AliveBeaconListChanged(beacons);
        }

        @Override
        public AliveBeaconListChanged[] newArray(int size) {
            return new AliveBeaconListChanged[size];
        }
    };
}
