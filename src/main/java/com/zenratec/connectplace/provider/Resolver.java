package com.zenratec.connectplace.provider;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.provider.model.ResolverInfo;

import java.util.List;

/**
 * Resolves the contents of detected places.
 *
 * @param <MyPlaceContent> any class extends PlaceContent
 */
public interface Resolver<MyPlaceContent extends PlaceContent> {

    /**
     * @param places the detected places
     * @return the contents known now for these places, with the status of the resolution
     */
    ResolverInfo<MyPlaceContent> resolve(List<Place> places);
}
