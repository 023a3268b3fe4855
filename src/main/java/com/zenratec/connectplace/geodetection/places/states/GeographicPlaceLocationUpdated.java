/*
 * Marker state for the task manager that carries no data: writing it to a Parcel writes nothing,
 * and reading one back just builds a new instance.
 */
package com.zenratec.connectplace.geodetection.places.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class GeographicPlaceLocationUpdated implements State {

    /**
     * Reads nothing from the Parcel, matching writeToParcel, which writes nothing because the
     * class has no fields.
     */
    public static final Parcelable.Creator<GeographicPlaceLocationUpdated> CREATOR = new Parcelable.Creator<GeographicPlaceLocationUpdated>() {
        @Override
        public GeographicPlaceLocationUpdated createFromParcel(Parcel in) {
            return new GeographicPlaceLocationUpdated();
        }

        @Override
        public GeographicPlaceLocationUpdated[] newArray(int size) {
            return new GeographicPlaceLocationUpdated[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
