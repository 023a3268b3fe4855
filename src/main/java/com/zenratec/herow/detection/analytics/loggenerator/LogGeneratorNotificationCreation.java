/*
 * Records an analytics log each time content is displayed for a Herow place. The log class is
 * chosen by the runtime type of the place, and a notification subtype is chosen separately from
 * the information's type. It also listens for location updates and keeps the newest location,
 * which is attached only to logs for location places. A location log built before any update
 * therefore carries a null location. Each qualifying display queues the log and then asks the
 * analytics manager to push queued logs at once.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.analytics.model.HerowLogBeacon;
import com.zenratec.herow.detection.analytics.model.HerowLogLocation;
import com.zenratec.herow.detection.analytics.model.HerowLogPush;
import com.zenratec.herow.detection.bridge.HerowPush;
import com.zenratec.herow.detection.bridge.HerowPushNotification;
import com.zenratec.herow.model.herow.HerowPlaceInformation;

public class LogGeneratorNotificationCreation implements LocationCallback, PlaceResult {
    private static final String TAG = LogGeneratorNotificationCreation.class.getSimpleName();
    private final AnalyticsManager analyticsManager;
    /**
     * Newest location from onLocationUpdate, read by generateHerowLog for location logs; null
     * until the first non-null state arrives.
     */
    private GeographicLocation lastLocation;

    public LogGeneratorNotificationCreation(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onLocationUpdate(LocationResultState locationResultState) {
        // A null state is ignored, so the previously stored location is kept rather than cleared.
        if (locationResultState != null) {
            lastLocation = locationResultState.lastLocation();
        }
    }

    @Override
    public void onPlaceContentDisplayed(PlaceInformation placeInformation) {
        // Any other PlaceInformation implementation produces no log at all.
        if (placeInformation instanceof HerowPlaceInformation) {
            HerowLog herowLog = computeHerowLog((HerowPlaceInformation) placeInformation);
            analyticsManager.sendLog(herowLog);
            // Pushing right after queuing sends this display event without waiting for a later
            // batch.
            analyticsManager.pushLogsNow();
        }
    }

    private HerowLog computeHerowLog(HerowPlaceInformation herowPlaceInformation) {
        // The subtype comes from getType while the log class comes from the runtime class of
        // getPlace, so the two are decided independently.
        HerowLogData.SUB_TYPE logSubType = determineNotificationSubType(herowPlaceInformation);
        return generateHerowLog(logSubType, herowPlaceInformation);
    }

    private HerowLog generateHerowLog(HerowLogData.SUB_TYPE subType, HerowPlaceInformation herowPlaceInformation) {
        HerowLog herowLog;
        if (herowPlaceInformation.getPlace() instanceof PlaceLocation) {
            herowLog = new HerowLogLocation(subType, herowPlaceInformation.getHerowContent(), lastLocation);
        } else if (herowPlaceInformation.getPlace() instanceof HerowPush) {
            // This cast requires any information whose place is a HerowPush to itself be a
            // HerowPushNotification; otherwise it throws ClassCastException.
            HerowPushNotification herowPushNotification = (HerowPushNotification) herowPlaceInformation;
            herowLog = new HerowLogPush(subType, herowPushNotification);
        } else {
            // Any place that is neither a PlaceLocation nor a HerowPush, including a null place,
            // becomes a beacon log.
            herowLog = new HerowLogBeacon(subType, herowPlaceInformation.getHerowContent());
        }
        return herowLog;
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                      UTILS
    //------------------------------------------------------------------------------------------------------------------

    private HerowLogData.SUB_TYPE determineNotificationSubType(HerowPlaceInformation herowPlaceInformation) {
        HerowLogData.SUB_TYPE logSubType;
        // Example: GEOFENCE_ZONE gives GEOFENCE_ZONE_NOTIFICATION and PUSH gives
        // PUSH_NOTIFICATION; every other type gives BEACON_NOTIFICATION.
        switch (herowPlaceInformation.getType()) {
            case GEOFENCE_ZONE:
                logSubType = HerowLogData.SUB_TYPE.GEOFENCE_ZONE_NOTIFICATION;
                break;
            case PUSH:
                logSubType = HerowLogData.SUB_TYPE.PUSH_NOTIFICATION;
                break;
            default:
                logSubType = HerowLogData.SUB_TYPE.BEACON_NOTIFICATION;
                break;
        }
        return logSubType;
    }
}
