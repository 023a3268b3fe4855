/*
 * Callback that receives a batch of live events in one call.
 */
package com.zenratec.connectplace.placedetection.model;

import java.util.List;

public interface LiveEventListener {
    void onLiveEvent(List<LiveEvent> liveEvents);
}
