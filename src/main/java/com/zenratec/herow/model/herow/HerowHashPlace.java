/*
 * Reduces a place to a hash and technology type pair. It is built either from a
 * HerowPlaceLocation, which supplies both values, or from a GeographicPlaceLocation, whose id
 * becomes the hash and whose type is set to GEOFENCE_ZONE rather than read from the source.
 */
package com.zenratec.herow.model.herow;

import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.herow.model.sdk.Technology;

public class HerowHashPlace {

    private String hash;
    private Technology.TYPE type;

    /**
     * Construct HerowHashPlace
     *
     * @param parcelable place
     */
    public HerowHashPlace(HerowPlaceLocation parcelable) {
        this.hash = parcelable.getHash();
        this.type = parcelable.getType();
    }

    /**
     * Construct HerowHashPlace
     *
     * @param parcelable place
     */
    public HerowHashPlace(GeographicPlaceLocation parcelable) {
        this.hash = parcelable.id;
        this.type = Technology.TYPE.GEOFENCE_ZONE;
    }

    @Override
    public String toString() {
        return "HerowHashPlace [ " +
                "hash='" + hash + '\'' +
                ", type=" + type +
                " ]";
    }
}
