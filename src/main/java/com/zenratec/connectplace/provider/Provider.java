package com.zenratec.connectplace.provider;

import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.provider.model.FetchData;

/**
 * A source of contents for places. The answer of a fetch comes back asynchronously through the
 * given {@link Receiver}.
 *
 * @param <MyPlaceContent> any class extends PlaceContent
 */
public interface Provider<MyPlaceContent extends PlaceContent> {

    /**
     * Asks the contents of the places of fetchData. The receiver gets receiveUpdate on success or
     * receiveError on failure, with the id of fetchData.
     */
    void fetch(FetchData fetchData, Receiver<MyPlaceContent> receiver);
}
