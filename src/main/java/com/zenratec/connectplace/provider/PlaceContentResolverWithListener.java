/*
 * Keeps a set of resolver listeners and tells them about each place resolution made by the base
 * resolver. Calls to resolve run doResolution, store the result, notify listeners, then start
 * fetchContent. When the base resolver later receives content or an error for a fetch, the stored
 * result's detected places and fetch id are resolved again and the merged result is pushed to the
 * same listeners. The stored result and the listener set are the only state shared between the
 * resolve path and the update path.
 */
package com.zenratec.connectplace.provider;

import android.util.Log;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;
import com.zenratec.connectplace.provider.model.ResolverInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlaceContentResolverWithListener<MyPlaceContent extends PlaceContent> extends PlaceContentResolver<MyPlaceContent> implements Reset, ResolverListenerRegister {
    private static final String TAG = PlaceContentResolverWithListener.class.getSimpleName();

    /**
     * A copy-on-write set lets the notify loops iterate safely while listeners are added or
     * removed, and a listener added twice is kept once.
     */
    private final Set<ResolverListener<MyPlaceContent>> resolverListenerSet = new CopyOnWriteArraySet<>();
    /**
     * Holds the result of the latest resolve call; it stays null until resolve runs, so feed
     * updates that arrive earlier notify nobody.
     */
    private ResolverInfo<MyPlaceContent> resolverInfo;

    public PlaceContentResolverWithListener(Provider<MyPlaceContent> provider, ProviderCallErrorLimiter providerCallErrorLimiter) {
        super(provider, providerCallErrorLimiter);
    }

    public PlaceContentResolverWithListener(Provider<MyPlaceContent> provider) {
        super(provider);
    }

    @Override
    public synchronized void registerResolverListener(ResolverListener resolverListener) {
        resolverListenerSet.add(resolverListener);
    }

    @Override
    public synchronized void unregisterResolverInfo(ResolverListener resolverListener) {
        resolverListenerSet.remove(resolverListener);
    }

    @Override
    public void clear() {
        // Removes listeners only; reset below clears the base cache and keeps the listeners.
        resolverListenerSet.clear();
    }

    @Override
    public synchronized ResolverInfo<MyPlaceContent> resolve(List<Place> detectedPlaces) {
        Logger.d(TAG, "resolve");
        ResolverInfo<MyPlaceContent> resolverInfo = doResolution(detectedPlaces);
        Logger.d(TAG, "resolverInfo: " + resolverInfo);
        // Listeners are told about the result before the fetch is started, so a fetch result can
        // only be merged against this stored resolverInfo.
        onResolve(resolverInfo);
        fetchContent(resolverInfo);
        return resolverInfo;
    }

    void onResolve(ResolverInfo<MyPlaceContent> resolverInfo) {
        this.resolverInfo = resolverInfo;
        // A successful resolution is sent as is; a failed one with pending fetch data and no time
        // left to wait is reported as in progress, since a fetch is about to run; any other case,
        // such as still waiting out the limiter delay, is sent as is.
        if (resolverInfo.getStatus() == ProviderStatus.SUCCESS) {
            notifyListeners(resolverInfo);
        } else if (!resolverInfo.getFetchData().isEmpty() && (resolverInfo.getTimeRemainingBeforeCallingProvider() <= 0)) {
            notifyListenersInProgress();
        } else {
            notifyListeners(resolverInfo);
        }
    }

    private void notifyListeners(ResolverInfo<MyPlaceContent> resolverInfo) {
        for (ResolverListener<MyPlaceContent> resolverListener : resolverListenerSet) {
            resolverListener.onResolve(resolverInfo);
        }
    }

    @Override
    public synchronized void receiveUpdate(String id, List<MyPlaceContent> placeContentList, List<Place> retrievedPlaceList) {
        super.receiveUpdate(id, placeContentList, retrievedPlaceList);
        onReceiveFeedUpdate();
    }

    @Override
    public synchronized void receiveError(String id, List<Place> places, ErrorProviderInfo ErrorProviderInfo) {
        super.receiveError(id, places, ErrorProviderInfo);
        onReceiveFeedUpdate();
    }

    private void onReceiveFeedUpdate() {
        if (null != resolverInfo) {
            // Re-runs resolution with the stored places and the id of the fetch that produced
            // them, so the update is merged with what was detected.
            ResolverInfo<MyPlaceContent> resolverInfoMerge = doResolution(resolverInfo.getAllDetectedPlaces(), resolverInfo.getFetchData().getId());
            Log.d(TAG, "onReceiveFeedUpdate - notifyListeners");
            notifyListeners(resolverInfoMerge);
        }
    }

    private void notifyListenersInProgress() {
        for (ResolverListener<MyPlaceContent> resolverListener : resolverListenerSet) {
            resolverListener.onResolvingInProgress();
        }
    }

    Set<ResolverListener<MyPlaceContent>> getResolverListenerSet() {
        return resolverListenerSet;
    }

    ResolverInfo<MyPlaceContent> getResolverInfo() {
        return resolverInfo;
    }

    @Override
    public synchronized void reset() {
        clearCache();
    }

}
