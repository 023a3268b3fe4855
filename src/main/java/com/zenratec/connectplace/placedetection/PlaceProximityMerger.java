package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityDetector;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.placedetection.model.LiveEventListener;
import com.zenratec.connectplace.provider.PlaceContentResolver;
import com.zenratec.connectplace.provider.Resolver;
import com.zenratec.connectplace.provider.ResolverListener;
import com.zenratec.connectplace.provider.ResolverListenerRegister;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible to determine the list of {@link Place} to sent to content provider.
 * The list of place is computed through a merge algorithm.
 */
public final class PlaceProximityMerger<MyPlaceContent extends PlaceContent> implements PlaceInProximityDetector, ParameterUpdater<Resolver> {

    /**
     * Tag used for every debug log line of this class.
     */
    private static final String TAG = PlaceProximityMerger.class.getSimpleName();

    /**
     * Union of the places reported by all detection managers, with no duplicates (by equals),
     * sorted by placeComparator. It is also the lock for merge and refreshActualPlaces.
     */
    private final List<Place> mergePlaces = new ArrayList<>();

    /**
     * Latest place list per detection manager. A new report replaces that manager's previous list,
     * so a place it stops reporting drops out unless another manager still reports it.
     */
    private final Map<DetectionManager, List<Place>> detectionManagersMap = new HashMap<>();

    private final List<PlaceInProximity> placesInProximity = new ArrayList<>();

    private final PlaceComparator placeComparator = new PlaceComparator();

    private Resolver<MyPlaceContent> placeContentResolver;

    /**
     * Registered again on each resolver that updateParameters sets.
     */
    private final List<ResolverListener<MyPlaceContent>> resolverListeners = new ArrayList<>();

    private final LiveEventGenerator liveEventGenerator;

    public PlaceProximityMerger(final PlaceContentResolver<MyPlaceContent> placeContentResolver,
                                DataHolder dataHolder) {

        this.placeContentResolver = placeContentResolver;
        liveEventGenerator = new LiveEventGenerator(dataHolder);
    }

    /**
     * This method aim to determine what are the places currently in a proximity of the device.
     * To answer this needs, places detected are merged. The merged places list is created based on the detected
     * places of the {@link DetectionManager} instances.
     *
     * @param detectionManager The detection manager who triggers this method
     * @param detectedPlaces   A places' list detected by the detection manager
     */
    public final void merge(final DetectionManager<?> detectionManager, final List<Place> detectedPlaces) {

        Logger.d(TAG, "detectionManager=" + detectionManager + "|places=" + detectedPlaces);

        synchronized (mergePlaces) {
            // New places are appended only if not already merged, so a place reported by several
            // managers appears once.
            for (Place detectedPlace : detectedPlaces) {
                if (!mergePlaces.contains(detectedPlace)) {
                    mergePlaces.add(detectedPlace);
                }
            }

            // Because Detection Manager manage the entry Place addition and exiting place
            // Updating the Detection Manager places
            detectionManagersMap.put(detectionManager, detectedPlaces);

            // Removing Place which are not more in any detection manager places
            List<Place> placesNeedToRemoved = new ArrayList<>();
            // Keeps only places still reported by at least one manager. Example: A reports {p1,
            // p2} and B reports {p2}; A then reports {p1}: p2 stays because of B. When B later
            // reports {}, p2 is removed.
            for (Place mergedPlace : mergePlaces) {
                boolean isPlaceFound = false;
                Set<Map.Entry<DetectionManager, List<Place>>> detectionManagerMapEntrySet = detectionManagersMap.entrySet();
                for (Map.Entry<DetectionManager, List<Place>> detectionManagerListEntry : detectionManagerMapEntrySet) {
                    final List<Place> detectionManagerPlaces = detectionManagerListEntry.getValue();
                    for (Place detectionManagerPlace : detectionManagerPlaces) {
                        if (detectionManagerPlace.equals(mergedPlace)) {
                            isPlaceFound = true;
                        }
                    }
                }
                if (!isPlaceFound) {
                    placesNeedToRemoved.add(mergedPlace);
                }
            }

            mergePlaces.removeAll(placesNeedToRemoved);
            // Sorted before live events are computed and listeners are notified, so both see
            // comparator order.
            sortPlaces();
            liveEventGenerator.computeEvents(mergePlaces);

            Logger.d(TAG, "mergePlaces");
            for (Place place : mergePlaces) {
                Logger.d(TAG, "mergePlace: " + place.getId());
            }

            TaskDebugingKt.debugTaskVerbose("Will notify");
            // Listeners and the resolver receive the mergePlaces list itself, not a copy, while
            // the lock keeps another merge from changing it.
            notifyPlacesInProximity();
            // Resolve places
            Logger.d(TAG, "try to resolve content for %d place(s)", mergePlaces.size());
            placeContentResolver.resolve(mergePlaces);
        }
    }

    /**
     * Asks the resolver again for the current merged places. Nothing is resolved when the list is
     * empty.
     */
    void refreshActualPlaces() {
        synchronized (mergePlaces) {
            if (mergePlaces.size() != 0) {
                placeContentResolver.resolve(mergePlaces);
            }
        }
    }

    private void sortPlaces() {
        Collections.sort(mergePlaces, placeComparator);
    }

    private void notifyPlacesInProximity() {
        for (PlaceInProximity placeInProximity : placesInProximity) {
            TaskDebugingKt.debugTaskVerbose("placeInProximity=" + placeInProximity);
            placeInProximity.placesInProximity(mergePlaces);
        }
    }

    /**
     * Only works when the current resolver implements ResolverListenerRegister. Otherwise only a
     * debug line is logged, and the listener waits for a resolver that updateParameters sets.
     */
    public final void registerResolverListener(final ResolverListener<MyPlaceContent> listener) {
        resolverListeners.add(listener);
        if (placeContentResolver instanceof ResolverListenerRegister) {
            ((ResolverListenerRegister) placeContentResolver).registerResolverListener(listener);
        } else {
            Logger.d(TAG, "Can't register listener on PushContentResolver type");
        }
    }

    @Override
    public void registerPlaceInProximity(PlaceInProximity placeInProximity) {
        TaskDebugingKt.debugTaskVerbose("placeInProximity=" + placeInProximity);
        // No duplicate check: registering the same listener twice notifies it twice.
        placesInProximity.add(placeInProximity);
    }

    /**
     * Returns the internal list, not a copy.
     */
    List<Place> getMergePlaces()
    {
        return mergePlaces;
    }

    @Override
    public void updateParameters(Resolver placeContentResolver) {
        TaskDebugingKt.debugTaskVerbose("placeContentResolver=" + placeContentResolver);
        this.placeContentResolver = placeContentResolver;
        if (placeContentResolver instanceof ResolverListenerRegister) {
            for (ResolverListener<MyPlaceContent> listener : resolverListeners) {
                ((ResolverListenerRegister) placeContentResolver).registerResolverListener(listener);
            }
        }
    }

    public void registerLiveEventListener(LiveEventListener liveEventListener) {
        liveEventGenerator.registerLiveEventListener(liveEventListener);
    }
}
