package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.content.PlaceBeacon;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.analytics.model.HerowLogBeacon;
import com.zenratec.herow.detection.analytics.model.HerowLogLocation;
import com.zenratec.herow.model.herow.HerowPlaceInformation;
import com.zenratec.herow.model.sdk.HerowContent;

public class LogGeneratorInAppActionCreation implements PlaceResult {

    private final AnalyticsManager analyticsManager;

    public LogGeneratorInAppActionCreation(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onPlaceContentDisplayed(PlaceInformation placeInformation) {
        // Only in-app actions are logged. The cast requires every PlaceInAppAction handled here to
        // also be a HerowPlaceInformation.
        if (placeInformation instanceof PlaceInAppAction) {
            HerowPlaceInformation herowPlaceInformation = (HerowPlaceInformation) placeInformation;
            HerowLogData.SUB_TYPE sub_type = determineSubType(herowPlaceInformation);
            // This default log is sent when the place is none of the types checked below.
            HerowLog herowLog = new HerowLog(HerowLog.TYPE.app_mobile);

            if (herowPlaceInformation.getPlace() instanceof PlaceBeacon) {
                herowLog = new HerowLogBeacon(sub_type, herowPlaceInformation.getHerowContent());
            }

            if (herowPlaceInformation.getPlace() instanceof PlaceLocation) {
                herowLog = new HerowLogLocation(sub_type, herowPlaceInformation.getHerowContent());
            }

            // Both location place types produce the same HerowLogLocation.
            if (herowPlaceInformation.getPlace() instanceof GeographicPlaceLocation) {
                herowLog = new HerowLogLocation(sub_type, herowPlaceInformation.getHerowContent());
            }

            analyticsManager.sendLog(herowLog);
            // Sending is requested right away instead of waiting for the normal batch.
            analyticsManager.pushLogsNow();
        }
    }

    private HerowLogData.SUB_TYPE determineSubType(HerowPlaceInformation herowPlaceInformation) {
        HerowContent herowContent = herowPlaceInformation.getHerowContent();
        // Any technology other than GEOFENCE_ZONE is counted as a beacon alert.
        switch (herowContent.getCurrentTechnology().getType()) {
            case GEOFENCE_ZONE:
                return HerowLogData.SUB_TYPE.GEOFENCE_ZONE_ALERT;
            default:
                return HerowLogData.SUB_TYPE.BEACON_ALERT;
        }
    }
}
