package com.zenratec.connectplace.provider;

import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.provider.model.ResolverInfo;

/** The listener of resolution. This listener is registered to the fetcher.
 * @param <MyPlaceContent> any class extends PlaceContent
 *
 */
public interface ResolverListener<MyPlaceContent extends PlaceContent> {
    /**
     *  The step of provide the Resolve object containing PlaceContent instance
     * @param resolverInfo Object containing the fetch data and the PlaceContent data
     */
    void onResolve(ResolverInfo<MyPlaceContent> resolverInfo);


    /**
     * This step is reached when we are waiting for a fetch on the provider
     */
    void onResolvingInProgress();
}
