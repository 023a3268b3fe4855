package com.zenratec.connectplace.common.utils.provider;

import com.zenratec.connectplace.common.content.Place;

import java.util.List;

/**
 * Told about a failed call to a content provider.
 */
public interface ErrorProviderListener {

    /**
     * @param where   the url or the part that failed
     * @param code    the error or HTTP code
     * @param message the error description
     * @param places  the places whose content could not be fetched, possibly empty
     */
    void onProviderError(String where, int code, String message, List<Place> places);
}
