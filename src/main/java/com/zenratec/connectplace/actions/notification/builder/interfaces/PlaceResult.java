package com.zenratec.connectplace.actions.notification.builder.interfaces;

import com.zenratec.connectplace.actions.model.PlaceInformation;

/**
 * Told when the content of a place is displayed (notification or in-app action) or opened.
 */
public interface PlaceResult {

    void onPlaceContentDisplayed(PlaceInformation placeInformation);
}
