package com.zenratec.connectplace.provider.model;

import com.zenratec.connectplace.common.content.Place;

/**
 * A content that keeps the place it belongs to, updated with the latest detection of that place.
 */
public interface PlaceUpdater {

	void updatePlace(Place place);
}
