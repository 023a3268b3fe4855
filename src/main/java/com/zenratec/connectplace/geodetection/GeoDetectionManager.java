/*
 * Central singleton for geographic detection: initInstance builds it once from the Application,
 * and getInstance fails until then. It keeps three deduplicated listener lists (foreground places,
 * background places and fuse activations) plus one error listener. Other code pushes events in
 * through firePlaceInProximity, fireFuseActivation and fireOnProviderError, which pass them on to
 * the matching listeners. It also creates the location, location-permission and Wi-Fi health check
 * managers and gives each the same ProximityHealthCheckManager. Registration of location and
 * geofencing callbacks is handed on to LocationCallbackManager and GeofenceCallbackTask.
 */
package com.zenratec.connectplace.geodetection;

import android.app.Application;
import android.content.Context;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationPermissionHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.WifiHealthCheckManager;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderListener;
import com.zenratec.connectplace.geodetection.fuse.FuseActivationCallback;
import com.zenratec.connectplace.geodetection.fuse.FuseParametersState;
import com.zenratec.connectplace.geodetection.geofence.GeofenceCallbackTask;
import com.zenratec.connectplace.geodetection.init.GeoDetectionParameter;
import com.zenratec.connectplace.geodetection.model.interfaces.GeofencingCallback;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.LocationCallbackManager;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.connectplace.provider.context.GlobalContextProvider;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.taskmanager.tools.ToolsKt;

import java.util.ArrayList;
import java.util.List;

public class GeoDetectionManager<GeoPlaceLocation extends PlaceLocation>
        implements DetectionManager<GeoDetectionParameter> {

    private static final String TAG = "GeoDetectionManager";

    /**
     * Each listener list also serves as its own lock for registration and notification.
     */
    private final List<PlaceInProximityInBackground> placeInProximityInBackgrounds = new ArrayList<>();

    private final List<PlaceInProximityInForeground> placeInProximityInForegrounds = new ArrayList<>();

    /**
     * Notified by fireFuseActivation and guarded by synchronizing on the list itself.
     */
    private final List<FuseActivationCallback> fuseActivationCallbacks = new ArrayList<>();

    /**
     * Set by the first initInstance call; later initInstance calls return this same instance.
     */
    private static GeoDetectionManager instance;

    /**
     * At most one error listener; it is read and written only while holding lock, and while it is
     * null, errors are dropped.
     */
    private ErrorProviderListener errorProviderListener;

    private final Object lock = new Object();

    private LocationHealthCheckManager locationHealthCheckManager;

    /**
     * The constructor fills this list in the order location, location permission, Wi-Fi, and
     * setProximityHealthCheckManager visits the managers in that order.
     */
    private final List<ProximityHealthCheckManagerRegister> healthCheckManagerRegisters = new ArrayList<>();

    private final GlobalContextProvider globalContextProvider;

    public static GeoDetectionManager initInstance(final Application application, final GlobalContextProvider globalContextProvider) {

        // Only the first call constructs; the application and globalContextProvider passed on
        // later calls are ignored.
        if (instance == null) {
            instance = new GeoDetectionManager(application, globalContextProvider);
        }

        return instance;
    }

    public static GeoDetectionManager getInstance() {
        if (instance == null) {
            // Thrown for any access before initInstance, including from GeoDetectionErrorTask.
            throw new RuntimeException("Instance must be initialized...");
        }
        return instance;
    }

    private GeoDetectionManager(Application application, final GlobalContextProvider globalContextProvider) {
        // Only the location health check manager is kept in a field; the permission and Wi-Fi
        // managers are reachable only through healthCheckManagerRegisters.
        locationHealthCheckManager = initLocationHealthCheckManager(application);
        initServiceConnector(application);
        this.globalContextProvider = globalContextProvider;
    }

    private void initServiceConnector(Application application) {
        initLocationPermissionErrorManager(application);
        initWifiHealthCheckManager(application);
    }

    private LocationHealthCheckManager initLocationHealthCheckManager(Context context) {
        LocationHealthCheckManager ret = new LocationHealthCheckManager(context);
        // Each init helper adds its manager to healthCheckManagerRegisters as well as returning
        // it, and that list is how setProximityHealthCheckManager reaches them.
        healthCheckManagerRegisters.add(ret);
        return ret;
    }

    private LocationPermissionHealthCheckManager initLocationPermissionErrorManager(Context context) {
        LocationPermissionHealthCheckManager ret = new LocationPermissionHealthCheckManager(context);
        healthCheckManagerRegisters.add(ret);
        return ret;
    }

    private WifiHealthCheckManager initWifiHealthCheckManager(Context context) {
        WifiHealthCheckManager ret = new WifiHealthCheckManager(context);
        healthCheckManagerRegisters.add(ret);
        return ret;
    }

    @Override
    public void onAppInForeground() {
    }

    @Override
    public void onAppInBackground() {
    }


    @Override
    public void updateParameters(GeoDetectionParameter geoDetectionParmaeter) {

    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
        // Passes the one given ProximityHealthCheckManager to each of the three health check
        // managers created in the constructor.
        for (ProximityHealthCheckManagerRegister healthCheckManagerRegister : healthCheckManagerRegisters) {
            healthCheckManagerRegister.setProximityHealthCheckManager(proximityHealthCheckManager);
        }
    }

    public void registerLocationCallback(LocationCallback locationCallback) {
        // Location callbacks are handed straight to LocationCallbackManager.INSTANCE; this manager
        // keeps no reference to them.
        LocationCallbackManager.INSTANCE.registerLocationCallback(locationCallback);
    }

    public void unregisterLocationCallback(LocationCallback locationCallback) {
        LocationCallbackManager.INSTANCE.unregisterLocationCallback(locationCallback);
    }

    List<ProximityHealthCheckManagerRegister> getHealthCheckManagerRegisters() {
        // Returns the live list, not a copy, so a caller in this package that modifies it changes
        // what setProximityHealthCheckManager reaches.
        return healthCheckManagerRegisters;
    }

    @Override
    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        TaskDebugingKt.debugTaskVerbose("placeInProximity=" + placeInProximityInBackground);

        synchronized (this.placeInProximityInBackgrounds) {
            // Registration is idempotent: contains uses equals, so a listener registered twice is
            // stored once and notified once per event.
            if (!placeInProximityInBackgrounds.contains(placeInProximityInBackground)) {
                placeInProximityInBackgrounds.add(placeInProximityInBackground);
            }
        }
    }

    @Override
    public void registerPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground) {
        Logger.d(TAG, "placeInProximity=" + placeInProximityInForeground);

        synchronized (this.placeInProximityInForegrounds) {
            if (!placeInProximityInForegrounds.contains(placeInProximityInForeground)) {
                placeInProximityInForegrounds.add(placeInProximityInForeground);
            }
        }
    }

    /**
     * Listeners run on the calling thread, with this manager as source, while the list lock is
     * held; a listener must not register into this same list from its callback, because the
     * for-each over the live ArrayList would then throw ConcurrentModificationException.
     */
    private void firePlaceInProximityForeground(final List<? extends Place> detectedPlaces) {
        Logger.d(TAG, "detectedPlaces=" + detectedPlaces);
        synchronized (this.placeInProximityInForegrounds) {
            for (PlaceInProximityInForeground placeInProximityInForeground : placeInProximityInForegrounds) {
                Logger.d(TAG, "placeInProximityInForeground=" + placeInProximityInForeground);
                placeInProximityInForeground.placesInProximityInForeground(this, detectedPlaces);
            }
        }
    }

    /**
     * Same pattern as the foreground path: the list lock is held while each background listener is
     * called with this manager and the detected places.
     */
    private void firePlaceInProximityBackground(final List<? extends Place> detectedPlaces) {
        TaskDebugingKt.debugTaskVerbose("detectedPlaces=" + detectedPlaces);
        synchronized (this.placeInProximityInBackgrounds) {
            for (PlaceInProximityInBackground placeInProximityInBackground : placeInProximityInBackgrounds) {
                Logger.d(TAG, "placeInProximityInBackground=" + placeInProximityInBackground);
                placeInProximityInBackground.placesInProximityInBackground(this, detectedPlaces);
            }
        }
    }

    public void firePlaceInProximity(List<? extends Place> detectedPlaces) {
        Logger.d(TAG, "detectedPlaces=" + detectedPlaces);
        // Foreground state is read at fire time, so each detection reaches exactly one of the two
        // lists: with the app in foreground only the foreground listeners get it, otherwise only
        // the background ones.
        if (ToolsKt.getApplicationOnForeground()) {
            firePlaceInProximityForeground(detectedPlaces);
        } else {
            firePlaceInProximityBackground(detectedPlaces);
        }
    }

    public void fireFuseActivation(FuseParametersState fuseParametersState) {
        Logger.d(TAG, "fuseParametersState=" + fuseParametersState);
        final int maxAuthorizedUpdates = fuseParametersState.maxAuthorizedUpdates;
        final long currentUpdatesTimer = fuseParametersState.currentUpdatesTimer;
        final long newAuthorisedTimestamp = fuseParametersState.newAuthorisedTimestamp;

        Logger.d(TAG, "maxAuthorizedUpdates=" + maxAuthorizedUpdates + "|currentUpdatesTimer=" + currentUpdatesTimer + "|newAuthorisedTimestamp=" + newAuthorisedTimestamp);

        // For example, maxAuthorizedUpdates 3 calls each callback with (3, currentUpdatesTimer,
        // newAuthorisedTimestamp), while 0 or a negative value notifies no one.
        if (maxAuthorizedUpdates > 0) {
            synchronized (fuseActivationCallbacks) {
                for (FuseActivationCallback fuseActivationCallback : fuseActivationCallbacks) {
                    TaskDebugingKt.debugTaskVerbose("fuseActivationCallback=" + fuseActivationCallback);
                    fuseActivationCallback.onFuseActivated(maxAuthorizedUpdates, currentUpdatesTimer, newAuthorisedTimestamp);
                }
            }
        }

    }

    public void registerFuseActivationCallback(final FuseActivationCallback fuseActivationCallback) {
        TaskDebugingKt.debugTaskVerbose("fuseActivationCallback=" + fuseActivationCallback);
        synchronized (fuseActivationCallbacks) {
            // As with the place listeners, an equal callback is stored only once.
            if (!fuseActivationCallbacks.contains(fuseActivationCallback)) {
                fuseActivationCallbacks.add(fuseActivationCallback);
            }
        }
    }

    public void resetPlaceLocations() {
        // Delegates directly to GeographicPlaceLocationManager.INSTANCE; this manager holds no
        // place locations of its own.
        GeographicPlaceLocationManager.INSTANCE.resetPlaceLocations();
    }

    void fireOnProviderError(String where, int errorCode, String errorMessage, List<Place> placesImpacted) {
        // Shares lock with setErrorProviderListener, so the listener cannot be swapped during a
        // notification; the listener is called while lock is held.
        synchronized (lock) {
            if (errorProviderListener != null) {
                errorProviderListener.onProviderError(where, errorCode, errorMessage, placesImpacted);
            }
        }
    }

    public void setErrorProviderListener(ErrorProviderListener errorProviderListener) {
        synchronized (lock) {
            // Replaces any previous listener rather than adding one; passing null stops error
            // delivery.
            this.errorProviderListener = errorProviderListener;
        }

    }

    public void registerGeofencingCallback(GeofencingCallback geofencingCallback) {
        // Geofencing callbacks go to GeofenceCallbackTask's static methods; this manager keeps no
        // reference to them.
        GeofenceCallbackTask.registerGeofencingCallback(geofencingCallback);
    }

    public void unregisterGeofencingCallback(GeofencingCallback geofencingCallback) {
        GeofenceCallbackTask.unregisterGeofencingCallback(geofencingCallback);
    }
}
