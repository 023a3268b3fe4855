/*
 * Resolves content for lists of places by using a per-place LRU cache and an asynchronous
 * Provider. resolve first runs doResolution, which collects the cached content, picks the places
 * that need a fetch and computes one overall status. fetchContent then asks the provider, unless
 * the ProviderCallErrorLimiter still imposes a wait. The provider answers through receiveUpdate or
 * receiveError, which write content and statuses back into the cache, update the limiter and
 * notify the health-check and error listeners. resolve and both receive methods are synchronized
 * on the instance, so an answer cannot change the cache in the middle of a resolution.
 */
package com.zenratec.connectplace.provider;

import android.util.LruCache;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderListener;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.connectplace.provider.model.FetchData;
import com.zenratec.connectplace.provider.model.FetcherIdGenerator;
import com.zenratec.connectplace.provider.model.PlaceCacheInfo;
import com.zenratec.connectplace.provider.model.PlaceUpdater;
import com.zenratec.connectplace.provider.model.ResolverInfo;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zenratec.connectplace.common.utils.provider.ProviderStatus.IN_PROGRESS;
import static com.zenratec.connectplace.common.utils.provider.ProviderStatus.NETWORK_ERROR;
import static com.zenratec.connectplace.common.utils.provider.ProviderStatus.SUCCESS;

public class PlaceContentResolver<MyPlaceContent extends PlaceContent> implements Resolver<MyPlaceContent>,
        Receiver<MyPlaceContent>, ProximityHealthCheckManagerRegister, ContextListener<Context> {

    private static final String TAG = PlaceContentResolver.class.getSimpleName();

    /**
     * The cache keeps at most 50 place entries. A place that has been evicted is treated as
     * unknown and fetched again.
     */
    private static final int LRU_CACHE_SIZE = 50;

    private final Provider<MyPlaceContent> contentProvider;
    private final ProviderCallErrorLimiter providerCallErrorLimiter;

    /**
     * Set by onContextUpdate and attached to every FetchData that doResolution builds. It is null
     * until the first context update.
     */
    Context lastContext;
    /**
     * Holds the status of the latest provider answer: SUCCESS after receiveUpdate, or the error
     * status after receiveError. It is null before any answer. updatePreviousCacheStatus compares
     * each place's status with it.
     */
    ProviderStatus lastResolveStatus;
    final LruCache<String, PlaceCacheInfo<MyPlaceContent>> placeCacheInfoLruCache;
    private final FetcherIdGenerator fetcherIdGenerator;
    private ErrorProviderListener errorProviderListener;

    private ProximityHealthCheckManager proximityHealthCheckManager;

    public PlaceContentResolver(final Provider<MyPlaceContent> contentProvider) {
        this(contentProvider, new ProviderCallErrorLimiterDefault());
    }

    public PlaceContentResolver(final Provider<MyPlaceContent> contentProvider,
                                final ProviderCallErrorLimiter providerCallErrorLimiter) {
        this.contentProvider = contentProvider;
        this.providerCallErrorLimiter = providerCallErrorLimiter;
        this.placeCacheInfoLruCache = new LruCache<>(LRU_CACHE_SIZE);
        fetcherIdGenerator = new FetcherIdGenerator();
    }

    public void setErrorProviderListener(ErrorProviderListener listener) {
        errorProviderListener = listener;
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> provider, Context context) {
        lastContext = context;
    }

    @Override
    public synchronized ResolverInfo<MyPlaceContent> resolve(final List<Place> placeList) {
        Logger.d(TAG, "resolve");
        ResolverInfo<MyPlaceContent> resolveData = doResolution(placeList);
        fetchContent(resolveData);
        return resolveData;
    }

    ResolverInfo<MyPlaceContent> doResolution(final List<Place> placeList) {
        return doResolution(placeList, null);
    }


    @SuppressWarnings("unchecked")
    ResolverInfo<MyPlaceContent> doResolution(final List<Place> placeList, final String fetcherId) {
        List<Place> placeListToFetch = new ArrayList<Place>();
        List<MyPlaceContent> placeContentList = new ArrayList<MyPlaceContent>();
        List<ProviderStatus> statusList = new ArrayList<>();

        // Read once, so every place in this call sees the same limiter decision. A value above 0
        // means the provider must not be called yet.
        final long remainingTime = providerCallErrorLimiter.getWaitingTime();

        // Creating content available and place to fetch actual content
        for (Place place : placeList) {

            PlaceCacheInfo<MyPlaceContent> placeCacheInfo = placeCacheInfoLruCache.get(place.getId());

            String placeId = place.getId();
            // Unknown places are put in the cache at once with empty info. A resolve before the
            // response finds them in the no-content branch. While the limiter blocks the call they
            // stay unknown, so they are fetched once it allows calls again.
            if (placeCacheInfo == null) {
                Logger.d(TAG, "Place ID ( %s ): not in cache actually...", placeId);
                placeCacheInfo = new PlaceCacheInfo<>();
                // The empty entry is stored only when the call can go out. A later resolve, made
                // before the answer arrives, then finds it in the no-content branch instead of
                // creating it again.
                if (remainingTime <= 0) placeCacheInfoLruCache.put(place.getId(), placeCacheInfo);
                placeListToFetch.add(place);
                statusList.add(IN_PROGRESS);
            } else {

                ProviderStatus currentStatus = placeCacheInfo.getLastResolveStatus();
                boolean shouldCallDetermineStatus = false;
                final boolean timeToUpdate = placeCacheInfo.isTimeToUpdate();
                if (placeCacheInfo.getPlaceContent() != null) {
                    shouldCallDetermineStatus = true;
                    Logger.d(TAG, "Place ID ( %s ): present in cache.", placeId);
                    //add old content
                    for (PlaceContent placeContent : placeCacheInfo.getPlaceContent()) {
                        //update place in the cached PlaceContent
                        if (placeContent instanceof PlaceUpdater) {
                            ((PlaceUpdater) placeContent).updatePlace(place);
                        }
                        // The unchecked cast holds because the cache content is only ever filled
                        // from MyPlaceContent lists by handlePlaceContent.
                        placeContentList.add((MyPlaceContent) placeContent);
                    }

                    // Default empty content: not present yet on backend but may be needed in next Provider request
                    if (placeCacheInfo.getPlaceContent().size() == 0
                            && placeCacheInfo.getLastResolveStatus() == SUCCESS
                            && !(timeToUpdate && remainingTime <= 0)) {
                        placeListToFetch.add(place);
                    }
                } else {

                    // Place in cache without content: it must be fetched
                    Logger.d(TAG, "Place ID ( %s ): No content.", place.getId());
                    // The entry exists but holds no content, for example one stored at the line
                    // with the empty PlaceCacheInfo whose answer has not come back yet.
                    placeListToFetch.add(place);
                    // Setting IN_PROGRESS here makes the refetch check below skip this place,
                    // which was just added to the fetch list.
                    currentStatus = IN_PROGRESS;
                    statusList.add(IN_PROGRESS);
                }

                // Did previous fetching failed?
                if (currentStatus != IN_PROGRESS &&
                        (timeToUpdate || currentStatus != SUCCESS)) {
                    doResolutionPlaceToUpdate(fetcherId, place, placeCacheInfo, remainingTime, placeListToFetch);
                } else {
                    updatePreviousCacheStatus(placeCacheInfo);
                }


                if (shouldCallDetermineStatus) {
                    // Reports the previous status, which updatePreviousCacheStatus has just set,
                    // not the last one. Places without content already added IN_PROGRESS in their
                    // own branch.
                    statusList.add(placeCacheInfo.getPreviousResolveStatus());
                }
            }
        }

        final FetchData fetchData = new FetchData((fetcherId == null) ? fetcherIdGenerator.generateId() : fetcherId,
                placeListToFetch, lastContext);

        // remainingTime travels in the ResolverInfo so that fetchContent can decide, from the same
        // value, whether to call the provider.
        return new ResolverInfo<MyPlaceContent>(placeList, placeContentList, fetchData,
                determineResolveStatus(statusList), remainingTime);
    }

    /**
     * Saves the previous status before the last one is overwritten with IN_PROGRESS. When the
     * limiter blocks calls, the place is neither fetched nor changed, so the next resolve picks it
     * up again.
     */
    void doResolutionPlaceToUpdate(String fetcherId, Place place,
                                   PlaceCacheInfo<MyPlaceContent> placeCacheInfo, long remainingTime, List<Place> placeListToFetch) {

        //We need information from content provider
        Logger.d(TAG, "Place ID ( %s ): in cache but information need to be fetch", place.getId());
        updatePreviousCacheStatus(placeCacheInfo);

        if (remainingTime <= 0) {
            //No error in content provider we can update the information
            placeListToFetch.add(place);
            if (fetcherId == null) {
                //set new status on Place
                placeCacheInfo.setLastResolveStatus(IN_PROGRESS);
            }
        }
    }


    /**
     * When the place's status is SUCCESS or matches the latest answer, it is copied into the
     * previous status. Otherwise the previous status becomes IN_PROGRESS. Example: a place left at
     * NETWORK_ERROR after a later successful answer gets IN_PROGRESS, so the resolve reports
     * progress and not the old error. If the latest answer was also NETWORK_ERROR, NETWORK_ERROR
     * is kept and reported.
     */
    void updatePreviousCacheStatus(PlaceCacheInfo<MyPlaceContent> placeCacheInfo) {
        //Initialising PreviousResolveStatus
        if (placeCacheInfo.getLastResolveStatus() != lastResolveStatus &&
                placeCacheInfo.getLastResolveStatus() != SUCCESS) {
            if (placeCacheInfo.getLastResolveStatus() == IN_PROGRESS) {
                if (placeCacheInfo.getPreviousResolveStatus() != lastResolveStatus &&
                        placeCacheInfo.getPreviousResolveStatus() != SUCCESS) {
                    placeCacheInfo.setPreviousResolveStatus(IN_PROGRESS);
                }
            } else {
                placeCacheInfo.setPreviousResolveStatus(IN_PROGRESS);
            }
        } else {
            placeCacheInfo.setPreviousResolveStatus(placeCacheInfo.getLastResolveStatus());
        }
    }


    /**
     * Does nothing when no place needs a fetch. A blocked call is reported to the error listener
     * with code -2 and the blocked places. The waiting time in the message is read again, so it
     * may differ from the value doResolution captured.
     */
    void fetchContent(final ResolverInfo<MyPlaceContent> resolverInfo) {

        TaskDebugingKt.debugTaskVerbose("resolverInfo=" + resolverInfo);
        if (!resolverInfo.getFetchData().isEmpty()) {
            TaskDebugingKt.debugTaskVerbose("Not empty");
            if (resolverInfo.getTimeRemainingBeforeCallingProvider() <= 0) {
                TaskDebugingKt.debugTaskVerbose("No remaining time");
                contentProvider.fetch(resolverInfo.getFetchData(), this);
            } else {
                final String errorMessage = "Pl.Cont. to be downloaded but blocked by the PCEL - provider can be called in " + providerCallErrorLimiter.getWaitingTime() + " ms";
                TaskDebugingKt.debugTaskVerbose("message=" + errorMessage);
                if (errorProviderListener != null) {
                    errorProviderListener.onProviderError(TAG, -2, errorMessage, resolverInfo.getFetchData().getPlaces());
                }
                Logger.d(TAG, errorMessage);
            }
        }
    }

    /**
     * Returns the first BACKEND_ERROR, DB_ERROR or NETWORK_ERROR in list order. Otherwise it
     * returns IN_PROGRESS if any entry has that status, and SUCCESS if none does, an empty list
     * included. Example: [IN_PROGRESS, DB_ERROR, NETWORK_ERROR] gives DB_ERROR. Entries must be
     * non-null because each one is logged with toString.
     */
    ProviderStatus determineResolveStatus(final List<ProviderStatus> statusList) {
        boolean resolveStatusIsInProgress = false;
        for (ProviderStatus currentStatus : statusList) {
            Logger.d(TAG, "determineStatus - currentStatus: %s", currentStatus.toString());
            switch (currentStatus) {
                case IN_PROGRESS:
                    resolveStatusIsInProgress = true;
                    break;
                case BACKEND_ERROR:
                case DB_ERROR:
                case NETWORK_ERROR:
                    return currentStatus;
            }
        }
        return (resolveStatusIsInProgress) ? IN_PROGRESS : SUCCESS;
    }

    /**
     * Receiver:
     * Get available content after fetch request.
     * If content is available that means in database there is push content associated to the {@link
     * com.zenratec.connectplace.common.content.Place}
     *
     * @param fetcherID        The id of the fetching request
     * @param fetchedContents  A list of {@link PlaceContent} successfully fetched
     * @param unresolvedPlaces the list of {@link Place} whose no push content has been found
     */

    @Override
    public synchronized void receiveUpdate(final String fetcherID, final List<MyPlaceContent> fetchedContents,
                                           final List<Place> unresolvedPlaces) {
        // Set before the cache is updated, so that later status comparisons see that the latest
        // answer succeeded. Recording the success with the limiter may also shorten its waiting
        // time.
        lastResolveStatus = SUCCESS;

        Logger.d(TAG, "receive successful getLastContext");
        providerCallErrorLimiter.addSuccess();

        // Content is stored first. A place that is also listed as unresolved keeps that content
        // and then gets SUCCESS and a new update time.
        handlePlaceContent(fetchedContents);
        handleUnresolvedPlaces(unresolvedPlaces);
    }

    /**
     * Only places that appear in fetchedContents are touched. Requested places that are in neither
     * answer list keep their entries unchanged.
     */
    void handlePlaceContent(List<MyPlaceContent> fetchedContents) {
        // Insert content per place information into cache
        HashMap<String, ArrayList<MyPlaceContent>> resolvedPlaceAssociatedContent = createPlaceAssociatedContent(fetchedContents);
        for (Map.Entry<String, ArrayList<MyPlaceContent>> entry : resolvedPlaceAssociatedContent.entrySet()) {
            String placeId = entry.getKey();
            List<MyPlaceContent> placeContents = entry.getValue();
            PlaceCacheInfo<MyPlaceContent> placeCacheInfo = placeCacheInfoLruCache.get(placeId);
            if (placeCacheInfo == null) {
                placeCacheInfo = new PlaceCacheInfo<>();
            }
            // Replacing the content, rather than adding to it, means a place's cached list matches
            // exactly what this answer returned for it.
            placeCacheInfo.replaceContent(placeContents);
            // even if fetchedContent is empty: that means that Place has been resolved, with no push content associated
            placeCacheInfo.setLastResolveStatus(SUCCESS);

            placeCacheInfoLruCache.put(placeId, placeCacheInfo);
        }
    }

    /**
     * Groups contents by place id and keeps their order within each place. Example: contents for
     * A, B, A give A with the first and third, and B with the second.
     */
    private HashMap<String, ArrayList<MyPlaceContent>> createPlaceAssociatedContent(List<MyPlaceContent> fetchedContents) {
        HashMap<String, ArrayList<MyPlaceContent>> placeWithcontent = new HashMap<>();

        for (MyPlaceContent placeContent : fetchedContents) {
            String placeId = placeContent.getPlaceId();
            ArrayList<MyPlaceContent> placeContents = placeWithcontent.get(placeId);

            if (placeContents == null) {
                placeContents = new ArrayList<>();
            }

            placeContents.add(placeContent);
            placeWithcontent.put(placeId, placeContents);
        }

        return placeWithcontent;
    }

    void handleUnresolvedPlaces(List<Place> unresolvedPlaces) {
        //Here there is no push content associated to the given place
        for (Place place : unresolvedPlaces) {
            PlaceCacheInfo<MyPlaceContent> placeCacheInfo = placeCacheInfoLruCache.get(place.getId());
            if (placeCacheInfo == null) {
                placeCacheInfo = new PlaceCacheInfo<>();
            }

            Logger.d(TAG, "Unresolved Place ID ( %s ): no content associated.", place.getId());
            placeCacheInfo.setLastResolveStatus(SUCCESS);
            // Sets the time of the next update, which isTimeToUpdate checks later. The content
            // itself is not changed.
            placeCacheInfo.updateNextUpdateTime();
            placeCacheInfoLruCache.put(place.getId(), placeCacheInfo);
        }

        // This runs after every successful answer, even one with no unresolved places, but only
        // when a health-check manager is set.
        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.onProximityServiceUp(21, 22, 23);
        }
    }

    /**
     * Receiver:
     * Handles a failed fetch request.
     *
     * @param fetcherId    The id of the fetcher
     * @param placeList    The list of {@link Place} who can not be fetched from the content provider
     * @param errorProviderInfo An object containing information of the error
     */
    @Override
    public synchronized void receiveError(final String fetcherId, final List<Place> placeList,
                                          final ErrorProviderInfo errorProviderInfo) {

        Logger.d(TAG, "error during resolving operation: %s", errorProviderInfo.getDescription());

        // A change of error status first reports the old status as up and then the new one as
        // down. This comparison must come before the field is overwritten a few lines below.
        if (lastResolveStatus != null && lastResolveStatus != errorProviderInfo.getProviderStatus()) {
            if (proximityHealthCheckManager != null) {
                proximityHealthCheckManager.onProximityServiceUp(lastResolveStatus.getValue());
            }
        }

        if (errorProviderListener != null) {
            errorProviderListener.onProviderError(TAG, errorProviderInfo.getCode(),
                    errorProviderInfo.getDescription(), placeList);
        }

        lastResolveStatus = errorProviderInfo.getProviderStatus();

        // Network errors do not count toward the limiter. Other errors do, and they can make
        // getWaitingTime positive, which blocks later fetches.
        if (errorProviderInfo.getProviderStatus() != NETWORK_ERROR) {
            providerCallErrorLimiter.addError();
        }

        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.onProximityServiceDown(errorProviderInfo.getProviderStatus().getValue(),
                    errorProviderInfo.getDescription());
        }

        //report error only on current places list
        for (Place place : placeList) {
            PlaceCacheInfo<MyPlaceContent> placeCacheInfo = placeCacheInfoLruCache.get(place.getId());
            if (placeCacheInfo == null) {
                placeCacheInfo = new PlaceCacheInfo<>();
            }
            // Only the status changes and the old content stays. The next doResolution therefore
            // still returns that content and, because the status is not SUCCESS, requests a
            // refetch.
            placeCacheInfo.setLastResolveStatus(errorProviderInfo.getProviderStatus());
            placeCacheInfoLruCache.put(place.getId(), placeCacheInfo);
        }
    }

    protected ProximityHealthCheckManager getProximityHealthCheckManager() {
        return proximityHealthCheckManager;
    }

    @Override
    public void setProximityHealthCheckManager(final ProximityHealthCheckManager proximityHealthCheckManager) {
        // Passing null only detaches the manager. A non-null manager gets this service registered
        // every time it is set.
        this.proximityHealthCheckManager = proximityHealthCheckManager;

        if (this.proximityHealthCheckManager != null) {
            proximityHealthCheckManager.registerService(2);
        }
    }

    public void clearCache() {
        // Every place becomes unknown again, so the next resolve fetches them all and their
        // earlier statuses are lost.
        placeCacheInfoLruCache.evictAll();
    }
}
