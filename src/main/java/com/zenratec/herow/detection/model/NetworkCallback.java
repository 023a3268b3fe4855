/*
 * Receives network call failures with attempt number, call type and places.
 */
package com.zenratec.herow.detection.model;

import com.zenratec.connectplace.common.content.Place;

import java.util.List;

public interface NetworkCallback {
    void onNetworkError(int attemptNumber, String callType, List<Place> placeList);
}
