package com.zenratec.connectplace.common.content;

/**
 * {@hide}
 **/
public interface PlaceContent {

    /**
     * Id of the {@link Place} this content was resolved for.
     */
    String getPlaceId();
}
