/*
 * Applies the "geodetection" section of an SDK configuration JSON to the shared
 * GeoDetectionParameter.INSTANCE. On each applied update it sets the foreground and background
 * location flags, and it sets the geofence values only when a geofence object was parsed. It then
 * passes the instance to HerowDetectionManager.updateGeoDetectionParameters and finally copies the
 * fetch radius into CacheParameters.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.connectplace.geodetection.init.GeoDetectionParameter;
import com.zenratec.herow.asyncTask.sdk.SdkUpdater;
import com.zenratec.herow.cache.CacheParameters;
import com.zenratec.herow.detection.HerowDetectionManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class GeodetectionSdkUpdater implements SdkUpdater {

    /**
     * The constant is named for geofences but holds the section key "geodetection".
     */
    private static final String JSON_FIELD_GEOFENCE = "geodetection";

    private static final String TAG = GeodetectionSdkUpdater.class.getSimpleName();

    private final HerowDetectionManager herowDetectionManager;

    private final Gson gson;

    public GeodetectionSdkUpdater(HerowDetectionManager herowDetectionManager) {
        this.herowDetectionManager = herowDetectionManager;
        gson = GsonProvider.gson;
    }

    @Override
    public void update(JsonObject jsonObject) {
        if (jsonObject.has(JSON_FIELD_GEOFENCE)) {
            update(gson.fromJson(jsonObject.get(JSON_FIELD_GEOFENCE), GeodetectionSdkSetup.class));
        }
    }

    private void update(GeodetectionSdkSetup geodetectionSdkSetup) {
        // A missing "geofence" key leaves this null, because GeodetectionSdkSetup has no no-arg
        // constructor. The geofence settings below are then skipped.
        GeofenceSetup geofenceSetup = geodetectionSdkSetup.getGeofence();
        // The shared instance is changed in place, not replaced, so settings absent from this
        // update keep their previous values.
        GeoDetectionParameter geoDetectionParameter = GeoDetectionParameter.INSTANCE;
        geoDetectionParameter.setLocationInForegroundEnabled(geodetectionSdkSetup.canScanInForeground());
        geoDetectionParameter.setLocationInBackgroundEnabled(geodetectionSdkSetup.canScanInBackground());

        if (geofenceSetup != null) {
            geoDetectionParameter.setFuseMaximumAuthorizedUpdates(geofenceSetup.getPositionReportInterval());
            geoDetectionParameter.setRadiusToFetchGeofence(geofenceSetup.getDistanceTrigger());
            geoDetectionParameter.setTimeToRenewFetch(geodetectionSdkSetup.getGeofence().getRefreshInterval());
        }

        herowDetectionManager.updateGeoDetectionParameters(geoDetectionParameter);
        if (geofenceSetup != null) {
            // This runs after updateGeoDetectionParameters, so the cache radius changes only once
            // the detection parameters have been passed on.
            CacheParameters.instance.setRadiusToFetchGeofence(geofenceSetup.getDistanceTrigger());
        }
    }

}
