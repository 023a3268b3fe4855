package com.zenratec.connectplace.common.content;

import android.os.Parcelable;

/**
 * {@hide}
 **/
public interface Place extends Parcelable {

    /**
     * Identifies the place: content is resolved and places are merged by this id.
     */
    String getId();
}
