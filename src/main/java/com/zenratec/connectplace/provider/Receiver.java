package com.zenratec.connectplace.provider;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;

import java.util.List;

/**
 * Receives the answer of a {@link Provider} fetch.
 *
 * @param <MyPlaceContent> the type of content fetched
 */
public interface Receiver<MyPlaceContent> {

    /**
     * @param fetcherId        The id of the fetching request
     * @param contents         The contents successfully fetched
     * @param unresolvedPlaces The places with no content
     */
    void receiveUpdate(String fetcherId, List<MyPlaceContent> contents, List<Place> unresolvedPlaces);

    /**
     * @param fetcherId         The id of the fetching request
     * @param places            The places that could not be fetched
     * @param errorProviderInfo The error
     */
    void receiveError(String fetcherId, List<Place> places, ErrorProviderInfo errorProviderInfo);
}
