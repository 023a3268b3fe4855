package com.zenratec.herow.detection;

import android.app.Application;
import android.content.Context;

import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderListener;
import com.zenratec.connectplace.geodetection.GeoDetectionManager;
import com.zenratec.connectplace.geodetection.GeodetectionStates;
import com.zenratec.connectplace.geodetection.GeofenceTasks;
import com.zenratec.connectplace.geodetection.fuse.FuseActivationCallback;
import com.zenratec.connectplace.geodetection.init.GeoDetectionParameter;
import com.zenratec.connectplace.geodetection.model.interfaces.GeofencingCallback;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.provider.context.GlobalContextProvider;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.detection.cache.CacheConstants;
import com.zenratec.herow.detection.cache.CacheTask;
import com.zenratec.herow.detection.cache.FetchPlaceTask;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

/**
 * This manager is responsible of the geo-detection on the device. It wraps the {@link GeoDetectionManager}
 * and registers the tasks related to the places in proximity and the geofences.
 */
public class HerowGeoDetectionManager implements ParameterUpdater<GeoDetectionParameter> {

    private final GeoDetectionManager geoDetectionManager;

    /**
     * Create the geo-detection manager. Initialize the task manager and the geo-detection tasks.
     * @param herowInitializer initializer class which can provide some information like the application context and global context
     *                         provider.
     */
    @SuppressWarnings("all")
    public HerowGeoDetectionManager(HerowInitializer herowInitializer) {
        // The task manager is initialized before anything else in the constructor, so it already
        // exists when tasksInitialization() builds conditions and task flows. The cast requires
        // the application context to be the Application instance itself.
        TaskManagerKt.initializeTaskManager((Application) herowInitializer.getApplicationContext());
        Context applicationContext = herowInitializer.getApplicationContext();
        GlobalContextProvider globalContextProvider = herowInitializer.getGlobalContextProvider();
        // The geo-detection manager gets the same application context as the task manager and the
        // initializer's global context provider.
        this.geoDetectionManager = GeoDetectionManager.initInstance((Application) applicationContext, globalContextProvider);
        // The health check manager is attached before the tasks are registered, so it is already
        // in place when they are built.
        geoDetectionManager.setProximityHealthCheckManager(herowInitializer.getProximityHealthCheckManager());
        tasksInitialization();
    }

    /**
     * Add a task that get the places in proximity from the cache or the server.
     * Initialize the geofence tasks.
     */
    private void tasksInitialization() {
        // Each time a location result reaches GEOGRAPHIC_LOCATION_VALID, CacheTask runs first.
        // FetchPlaceTask runs only when CacheTask reports CACHE_STATE_NO_DATA. The whole flow is
        // marked not cancelable.
        new ConditionBuilder().onEvent(LocationResultState.class, GeodetectionStates.GEOGRAPHIC_LOCATION_VALID)
                .execute(
                        TaskFlowKt.taskFlow(new CacheTask())
                                .thenIf(CacheConstants.CACHE_STATE_NO_DATA, new FetchPlaceTask())
                                .notCancelable()
                ).build();

        // Geofence tasks are initialized after the place-fetch condition is registered.
        GeofenceTasks.init();
    }

    /**
     * @return the geo-detection manager
     * @see GeoDetectionManager
     */
    public GeoDetectionManager getGeoDetectionManager() {
        return this.geoDetectionManager;
    }

    /**
     * Register the location callback in the geo-detection manager.
     */
    public void registerLocationCallback(LocationCallback callback) {
        geoDetectionManager.registerLocationCallback(callback);
    }

    /**
     * Remove the location callback in the geo-detection manager.
     */
    public void unregisterLocationCallback(LocationCallback callback) {
        geoDetectionManager.unregisterLocationCallback(callback);
    }

    /**
     * Register the geofencing callback in the geo-detection manager.
     */
    public void registerGeofencingCallback(GeofencingCallback callback) {
        geoDetectionManager.registerGeofencingCallback(callback);
    }

    /**
     * Remove the geofencing callback in the geo-detection manager.
     */
    public void unregisterGeofencingCallback(GeofencingCallback callback) {
        geoDetectionManager.unregisterGeofencingCallback(callback);
    }


    /**
     * See {@link com.zenratec.connectplace.geodetection.GeoDetectionManager#updateParameters(GeoDetectionParameter)}
     * for more information.
     * Allow to change the parameters of the geoDetectionManager.
     */
    @Override
    public void updateParameters(GeoDetectionParameter parameters) {
        geoDetectionManager.updateParameters(parameters);
    }

    /**
     * See {@link com.zenratec.connectplace.geodetection.GeoDetectionManager#registerPlaceInProximityInBackground(PlaceInProximityInBackground)}
     * for more information.
     */
    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground callback) {
        geoDetectionManager.registerPlaceInProximityInBackground(callback);
    }

    /**
     * See {@link GeoDetectionManager#registerFuseActivationCallback(FuseActivationCallback)}
     * for more information.
     */
    public void registerFuseActivationCallback(FuseActivationCallback callback){
        geoDetectionManager.registerFuseActivationCallback(callback);
    }

    /**
     * See {@link GeoDetectionManager#resetPlaceLocations()}
     * for more information.
     */
    public void resetPlaceLocations() {
        geoDetectionManager.resetPlaceLocations();
    }

    /**
     * See {@link GeoDetectionManager#setErrorProviderListener(ErrorProviderListener)}
     * for more information.
     */
    public void setErrorProviderListener(ErrorProviderListener errorProviderListener) {
        geoDetectionManager.setErrorProviderListener(errorProviderListener);
    }
}
