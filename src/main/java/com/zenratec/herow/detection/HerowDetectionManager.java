/*
 * Builds and wires the place-detection pipeline as a lazily created singleton and exposes it
 * through registration and update methods. The private constructor feeds three detection sources
 * (mock, beacon, geo) into one PlaceDetectionManager, whose foreground and background proximity
 * results pass through FromPlaceContentToAction to the in-app action manager and the
 * enter-notification manager. Live event tracking, motion analysis and a set of analytics log
 * generators are attached as listeners on the same components, and SDK updaters are registered so
 * remote settings reach them through updateParameters and the other update methods. Most public
 * methods only delegate to one of these components, while reset and forceGeofencesFetch clear
 * caches and queue a new place fetch.
 */
package com.zenratec.herow.detection;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenratec.connectplace.actions.inappaction.InAppActionListener;
import com.zenratec.connectplace.actions.inappaction.InAppActionManager;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditions;
import com.zenratec.connectplace.actions.notification.EnterGlobalNotificationManager;
import com.zenratec.connectplace.actions.notification.builder.NotificationImageTask;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationBuilder;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.actions.notification.receiver.NotificationClickedReceiver;
import com.zenratec.connectplace.beacondetection.BeaconDetectionManager;
import com.zenratec.connectplace.common.content.detection.BackgroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.ForegroundPlacesDetector;
import com.zenratec.connectplace.common.content.detection.InProximityInBackground;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.states.ResetState;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothManager;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.notification.NotificationChannelManager;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderListener;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderManager;
import com.zenratec.connectplace.geodetection.init.GeoDetectionParameter;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.interfaces.GeofencingCallback;
import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;
import com.zenratec.connectplace.placedetection.PlaceDetectionManager;
import com.zenratec.connectplace.provider.PlaceContentResolverWithListener;
import com.zenratec.connectplace.provider.context.GlobalContextProvider;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.connectplace.provider.context.model.ContextParameters;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.analytics.DeviceUtils;
import com.zenratec.herow.analytics.HerowAnalyticsManager;
import com.zenratec.herow.analytics.HerowMotionAnalysisManager;
import com.zenratec.herow.analytics.model.AnalyticSdkUpdater;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisParameters;
import com.zenratec.herow.asyncTask.sdk.HerowSdkSynchronizer;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorBleStatus;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorBucketStatus;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorContext;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorFuseState;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorInAppActionCreation;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorLocationStatus;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorNetworkError;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorNotificationCreation;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorNotificationFilter;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorNotificationStatus;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorPowerSaverStatus;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorRedirectInAppAction;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorRedirectNotification;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorWifiStatus;
import com.zenratec.herow.detection.bridge.FromPlaceContentToAction;
import com.zenratec.herow.detection.bridge.HerowPlaceInAppAction;
import com.zenratec.herow.detection.cache.FetchPlaceTask;
import com.zenratec.herow.detection.live.LiveEventManager;
import com.zenratec.herow.detection.mock.MockDetectionManager;
import com.zenratec.herow.detection.model.setup.AdtagPlaceManagerParameter;
import com.zenratec.herow.detection.model.setup.BeaconSdkUpdater;
import com.zenratec.herow.detection.model.setup.ContextSdkUpdater;
import com.zenratec.herow.detection.model.setup.GeodetectionSdkUpdater;
import com.zenratec.herow.detection.model.setup.MotionAnalysisSdkUpdater;
import com.zenratec.herow.handler.HerowBitmapDownloader;
import com.zenratec.herow.model.herow.HerowPlaceNotification;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.herow.ws.HerowContentProvider;
import com.zenratec.taskmanager.conditions.ConditionBuilder;

import java.lang.ref.WeakReference;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Build.VERSION.SDK_INT;
import static com.zenratec.taskmanager.tasks.TaskFlowKt.taskFlow;
import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

/**
 * Acts as the foreground detector (in-app actions), the background detector (notifications) and
 * the parameter target for the remote setup in one object, so one instance serves all three roles.
 */
public final class HerowDetectionManager implements ForegroundPlacesDetector<HerowPlaceInAppAction>,
        BackgroundPlacesDetector<HerowPlaceNotification>, ParameterUpdater<AdtagPlaceManagerParameter> {

    private static final String TAG = HerowDetectionManager.class.getSimpleName();

    /**
     * Set only by getInstance and resetInstance; there is no locking, so both assume they are not
     * called at the same time from several threads.
     */
    private static HerowDetectionManager INSTANCE;

    private final HerowBeaconManager herowBeaconManager;

    private final HerowGeoDetectionManager herowGeoDetectionManager;

    private final HerowContentProvider herowContentProvider;

    private final PlaceDetectionManager<HerowContent> placeDetectionManager;

    private final FromPlaceContentToAction fromPlaceContentToAction;

    private final PlaceContentResolverWithListener<HerowContent> placeContentResolver;

    private final MockDetectionManager mockDetectionManager;

    private final GlobalContextProvider globalContextProvider;

    private final BluetoothManager bluetoothManager;

    private final CacheDbManager cacheDbManager;

    private final InAppActionManager<HerowPlaceInAppAction> inAppActionManager;

    private final DataHolder dataHolder;

    /**
     * Preference key under which the demo accessibility flag is stored in the DataHolder, so the
     * flag is read back when the next instance is built.
     */
    private final String KEY_IS_ACCESSIBILITY_ENABLED = "com.zenratec.herow.beacon.isAccessibilityEnabled";

    /**
     * Not final because it is assigned inside registerMotionAnalysis rather than directly in the
     * constructor; it is non-null once construction finishes.
     */
    private HerowMotionAnalysisManager herowMotionAnalysisManager;

    private final EnterGlobalNotificationManager<HerowPlaceNotification, HerowPlaceInAppAction> enterGlobalNotificationManager;

    private boolean isAccessibilityDemoEnabled;

    /**
     * Stays null below Android 8.0 (API 26), where notification channels do not exist;
     * updateParameters checks for null before using it.
     */
    private NotificationChannelManager notificationChannelManager;

    /**
     * Held weakly, so this long-lived singleton does not keep the context alive;
     * getApplicationContext and forceGeofencesFetch must cope with it having been cleared.
     */
    private final WeakReference<Context> contextWeakReference;

    private final LiveEventManager liveEventManager;

    /**
     * Construction order matters: components are built before the listener wiring that refers to
     * them, and registerMotionAnalysis, initializeSDKUpdaters and registerLogs run last because
     * they attach to fields set earlier in this constructor.
     */
    private HerowDetectionManager(final HerowInitializer herowInitializer) {

        Logger.d(TAG, "Init starts for INSTANCE: %s", this);

        Context context = herowInitializer.getApplicationContext();

        this.contextWeakReference = new WeakReference<>(herowInitializer.getApplicationContext());

        this.dataHolder = herowInitializer.getDataHolder();

        bluetoothManager = BluetoothManager.initInstance(context, dataHolder);

        // Defaults to false when nothing has been stored, so a fresh install starts with demo
        // accessibility off.
        isAccessibilityDemoEnabled = dataHolder.getBoolean(KEY_IS_ACCESSIBILITY_ENABLED, false);

        // Channels are an Android 8.0 (API 26) feature, so the channel manager is only created
        // from that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelManager = new NotificationChannelManager(context,
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)));
        }

        cacheDbManager = new CacheDbManager(context);

        herowContentProvider = new HerowContentProvider(cacheDbManager);

        herowContentProvider.setProximityHealthCheckManager(herowInitializer.getProximityHealthCheckManager());

        // The resolver wraps the content provider, and the same resolver is shared with the place
        // detection manager; clearCache, forceGeofencesFetch and setErrorProviderListener all act
        // on this one object.
        placeContentResolver = new PlaceContentResolverWithListener<>(herowContentProvider);

        placeDetectionManager = new PlaceDetectionManager<>(dataHolder, placeContentResolver);

        herowBeaconManager = new HerowBeaconManager(herowInitializer);

        herowGeoDetectionManager = new HerowGeoDetectionManager(herowInitializer);

        globalContextProvider = herowInitializer.getGlobalContextProvider();

        fromPlaceContentToAction = new FromPlaceContentToAction();

        inAppActionManager = new InAppActionManager<>(context);

        NotificationImageTask notificationImageTask = new NotificationImageTask(new HerowBitmapDownloader());
        enterGlobalNotificationManager = new EnterGlobalNotificationManager<>(context,
                notificationImageTask);

        mockDetectionManager = new MockDetectionManager();

        liveEventManager = new LiveEventManager();

        // The live event manager listens to four sources: place detections, locations, context
        // changes and app state changes.
        placeDetectionManager.registerLiveEventListener(liveEventManager);

        herowGeoDetectionManager.registerLocationCallback(liveEventManager);

        globalContextProvider.registerContextListener(liveEventManager);

        herowInitializer.registerAppStateListener(liveEventManager);

        // Each detection manager added here feeds the same place detection manager, so simulated
        // signals from the mock manager take the same path as real beacon and geofence detections.
        placeDetectionManager.addDetectionManager(mockDetectionManager);

        placeDetectionManager.addDetectionManager(herowBeaconManager.getBeaconDetectionManager());

        placeDetectionManager.addDetectionManager(herowGeoDetectionManager.getGeoDetectionManager());

        // The converter receives both foreground and background detections and passes each on as
        // an in-app action or a notification.
        placeDetectionManager.registerInProximityInForeground(fromPlaceContentToAction);

        placeDetectionManager.registerInProximityInBackground(fromPlaceContentToAction);

        fromPlaceContentToAction.registerInProximityInForeground(inAppActionManager);

        // In the foreground a detection reaches both the in-app action manager and the
        // notification manager; in the background it reaches only the notification manager.
        fromPlaceContentToAction.registerInProximityInForeground(enterGlobalNotificationManager);

        fromPlaceContentToAction.registerInProximityInBackground(enterGlobalNotificationManager);

        herowInitializer.registerAppStateListener(enterGlobalNotificationManager);

        herowInitializer.registerAppStateListener(fromPlaceContentToAction);

        herowInitializer.registerAppStateListener(placeDetectionManager);

        registerMotionAnalysis(herowInitializer);

        // Hands a push notification maker and the push manager of the enter-notification manager
        // to the push center, so push and place notifications are produced by the same manager.
        herowInitializer
                .pushCenter()
                .registerNotificationsHelpers(new HerowPushNotificationMaker(),
                        enterGlobalNotificationManager.getPushManager());

        initializeSDKUpdaters();

        registerLogs(herowInitializer, context);

        // On a ResetState event the built condition runs a task flow containing a ResetTask; the
        // same label is used to tag both the flow and the condition.
        ConditionBuilder conditionBuilder = new ConditionBuilder();

        conditionBuilder.onEvent(ResetState.class).execute(taskFlow(
                new ResetTask()
        ).tag("Reset HerowDetectionManager")).tag("Reset HerowDetectionManager").build();
    }

    /**
     * Connects the motion analysis manager to app state, context changes, location updates and
     * place proximity, so it sees the same events as the detection pipeline.
     */
    private void registerMotionAnalysis(HerowInitializer herowInitializer) {
        herowMotionAnalysisManager = new HerowMotionAnalysisManager(herowInitializer.getHerowDbManager(),
                herowInitializer.getLogsHandler(), HerowAnalyticsManager.getInstance());

        herowInitializer.registerAppStateListener(herowMotionAnalysisManager);

        globalContextProvider.registerContextListener(herowMotionAnalysisManager);

        herowGeoDetectionManager.registerLocationCallback(herowMotionAnalysisManager);

        placeDetectionManager.registerPlaceInProximity(herowMotionAnalysisManager);
    }

    /**
     * Each updater registered here receives SDK settings from the synchronizer. The beacon,
     * geo-detection and context updaters are given this manager and reach its update methods,
     * while the motion analysis updater is registered separately in getInstance and resetInstance.
     */
    private void initializeSDKUpdaters() {
        HerowAnalyticsManager herowAnalyticsManager = HerowAnalyticsManager.getInstance();

        HerowSdkSynchronizer.registerSdkUpdater(new AnalyticSdkUpdater(herowAnalyticsManager));

        HerowSdkSynchronizer.registerSdkUpdater(new BeaconSdkUpdater(this));

        HerowSdkSynchronizer.registerSdkUpdater(new GeodetectionSdkUpdater(this));

        HerowSdkSynchronizer.registerSdkUpdater(new ContextSdkUpdater(this));
    }

    /**
     * Attaches one analytics log generator to each event source it reports on. Some are registered
     * on more than one source; for example, the context generator listens to locations, place
     * proximity and context changes.
     */
    private void registerLogs(final HerowInitializer herowInitializer, Context context) {
        HerowAnalyticsManager herowAnalyticsManager = HerowAnalyticsManager.getInstance();

        LogGeneratorBleStatus logGeneratorBleStatus = new LogGeneratorBleStatus(herowAnalyticsManager);
        bluetoothManager.setBleStatusListener(logGeneratorBleStatus);
        herowInitializer.registerAppStateListener(bluetoothManager);

        LogGeneratorLocationStatus logGeneratorLocationStatus = new LogGeneratorLocationStatus(herowAnalyticsManager,
                dataHolder);
        // Location permission status is logged both when permissions change and on activity
        // lifecycle events, and the two location permissions are added to the set the initializer
        // checks.
        herowInitializer.getPermissionChecker().registerPermissionListener(logGeneratorLocationStatus);
        herowInitializer.registerActivityLifecycleCallbacks(logGeneratorLocationStatus);
        herowInitializer.addPermissionsToCheck(
                ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);

        herowInitializer.registerActivityLifecycleCallbacks(new LogGeneratorNotificationStatus(herowAnalyticsManager,
                dataHolder));
        herowInitializer.registerActivityLifecycleCallbacks(new LogGeneratorWifiStatus(herowAnalyticsManager,
                dataHolder));

        LogGeneratorRedirectInAppAction logGeneratorRedirectInAppAction =
                new LogGeneratorRedirectInAppAction(herowAnalyticsManager);
        herowInitializer.registerActivityLifecycleCallbacks(logGeneratorRedirectInAppAction);
        globalContextProvider.registerContextListener(logGeneratorRedirectInAppAction);

        LogGeneratorRedirectNotification logGeneratorRedirectNotification =
                new LogGeneratorRedirectNotification(herowAnalyticsManager);
        globalContextProvider.registerContextListener(logGeneratorRedirectNotification);
        // Notification clicks go through a static registration on the receiver, while context
        // changes come from the context provider, so the redirect log can link a click to the
        // current context.
        NotificationClickedReceiver.registerPlaceResult(logGeneratorRedirectNotification);

        LogGeneratorNotificationCreation logGeneratorNotificationCreation =
                new LogGeneratorNotificationCreation(herowAnalyticsManager);
        enterGlobalNotificationManager.registerPlaceResult(logGeneratorNotificationCreation);
        herowGeoDetectionManager.registerLocationCallback(logGeneratorNotificationCreation);

        LogGeneratorInAppActionCreation logGeneratorInAppActionCreation
                = new LogGeneratorInAppActionCreation(herowAnalyticsManager);
        inAppActionManager.registerPlaceResult(logGeneratorInAppActionCreation);

        LogGeneratorContext logGeneratorContext = new LogGeneratorContext(herowAnalyticsManager,
                new DeviceUtils(context));

        herowGeoDetectionManager.registerLocationCallback(logGeneratorContext);

        placeDetectionManager.registerPlaceInProximity(logGeneratorContext);

        globalContextProvider.registerContextListener(logGeneratorContext);

        LogGeneratorNotificationFilter logGeneratorNotificationFilter =
                new LogGeneratorNotificationFilter(herowAnalyticsManager,
                        HerowLogData.SUB_TYPE.ENTER_NOTIFICATION_FILTER);
        enterGlobalNotificationManager.setEnterNotificationFilterListener(logGeneratorNotificationFilter);

        LogGeneratorFuseState logGeneratorFuseState = new LogGeneratorFuseState(herowAnalyticsManager);

        herowGeoDetectionManager.registerFuseActivationCallback(logGeneratorFuseState);

        // Sends network errors from the content resolver, the global error provider and
        // geo-detection to one logging listener.
        setErrorProviderListener(new LogGeneratorNetworkError(herowAnalyticsManager));

        // Doze and power saver mode behaviour changed at Android 6.0 (API 23), and app standby
        // buckets exist only from Android 9 (API 28), hence these version checks. Neither instance
        // is kept by this class, so any setup they need is done in their own constructors.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            new LogGeneratorPowerSaverStatus(context, dataHolder, herowAnalyticsManager);
        }

        if(SDK_INT >= Build.VERSION_CODES.P){
            new LogGeneratorBucketStatus(context, dataHolder, herowAnalyticsManager);
        }
    }

    /**
     * Builds the instance from the current HerowInitializer on first call and returns the same
     * instance afterwards.
     */
    public static HerowDetectionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HerowDetectionManager(HerowInitializer.getInstance());
            // Registered once INSTANCE is set: the updater's constructor reads getInstance().
            HerowSdkSynchronizer.registerSdkUpdater(new MotionAnalysisSdkUpdater());
        }
        return INSTANCE;
    }

    /**
     * Replaces the singleton unconditionally with a newly wired instance, assigning INSTANCE
     * before registering a new motion analysis updater, in the same order as getInstance. Objects
     * that still hold the old instance keep using its components.
     */
    public static void resetInstance() {
        INSTANCE = new HerowDetectionManager(HerowInitializer.getInstance());
        HerowSdkSynchronizer.registerSdkUpdater(new MotionAnalysisSdkUpdater());
    }

    /**
     * External background listeners are registered on the converter, next to the notification
     * manager, so they receive the same converted notifications.
     */
    @Override
    public void registerInProximityInBackground(InProximityInBackground<HerowPlaceNotification> inProximityInBackground) {
        debugTaskVerbose("inProximityInBackground=" + inProximityInBackground);

        fromPlaceContentToAction.registerInProximityInBackground(inProximityInBackground);
    }

    @Override
    public void unregisterInProximityInBackground(InProximityInBackground<HerowPlaceNotification> inProximityInBackground) {
        fromPlaceContentToAction.unregisterInProximityInBackground(inProximityInBackground);
    }

    /**
     * External foreground listeners receive the same in-app action objects as the in-app action
     * manager.
     */
    @Override
    public void registerInProximityInForeground(InProximityInForeground<HerowPlaceInAppAction> inProximityInForeground) {
        fromPlaceContentToAction.registerInProximityInForeground(inProximityInForeground);
    }

    @Override
    public void unregisterInProximityInForeground(InProximityInForeground<HerowPlaceInAppAction> inProximityInForeground) {
        fromPlaceContentToAction.unregisterInProximityInForeground(inProximityInForeground);
    }

    /**
     * Location callbacks attach to geo-detection, which also feeds live events, motion analysis
     * and the logging generators.
     */
    public void registerLocationCallback(LocationCallback locationCallback) {
        herowGeoDetectionManager.registerLocationCallback(locationCallback);
    }

    public void unregisterLocationCallback(LocationCallback locationCallback) {
        herowGeoDetectionManager.unregisterLocationCallback(locationCallback);
    }

    public void registerContextListener(ContextListener<com.zenratec.connectplace.provider.context.model.Context> contextListener) {
        globalContextProvider.registerContextListener(contextListener);
    }

    public void addInAppActionConditions(InAppActionConditions infAppActionConditions) {
        inAppActionManager.addInAppActionConditions(infAppActionConditions);
    }

    public void registerInAppActionListener(InAppActionListener inAppActionListener) {
        inAppActionManager.setInAppActionListener(inAppActionListener);
    }

    /**
     * Takes no argument: it removes the listener given to registerInAppActionListener.
     */
    public void unregisterInAppActionListener() {
        inAppActionManager.removeInAppActionListener();
    }

    /**
     * The listener is added next to the internal notification-creation log generator, which is
     * registered on the same notification manager.
     */
    public void addNotificationCreationListener(PlaceResult notificationCreationListener) {
        enterGlobalNotificationManager.registerPlaceResult(notificationCreationListener);
    }

    public void registerEnterNotificationBuilder(NotificationBuilder notificationBuilder) {
        enterGlobalNotificationManager.registerEnterNotificationBuilder(notificationBuilder);
    }

    public void registerEnterNotificationTask(NotificationTask notificationTask) {
        enterGlobalNotificationManager.registerEnterNotificationTask(notificationTask);
    }

    public void registerNotificationFilter(NotificationFilter notificationFilter) {
        enterGlobalNotificationManager.registerNotificationFilter(notificationFilter);
    }

    public void addNotificationFilter(NotificationFilter notificationFilter) {
        enterGlobalNotificationManager.addNotificationFilter(notificationFilter);
    }

    /**
     * Updates the in-memory flag, stores it so the next instance starts with the same value, and
     * then switches both the notification and the in-app action manager into demo accessibility
     * mode.
     */
    public void enableDemoAccessibility() {
        isAccessibilityDemoEnabled = true;
        dataHolder.putBoolean(KEY_IS_ACCESSIBILITY_ENABLED, true);
        dataHolder.apply();
        enterGlobalNotificationManager.enableDemoAccessibility();
        inAppActionManager.enableDemoAccessibility();
    }

    /**
     * Mirrors enableDemoAccessibility: clears the flag, stores false and turns the mode off in
     * both managers.
     */
    public void disableDemoAccessibility() {
        isAccessibilityDemoEnabled = false;
        dataHolder.putBoolean(KEY_IS_ACCESSIBILITY_ENABLED, false);
        dataHolder.apply();
        enterGlobalNotificationManager.disableDemoAccessibility();
        inAppActionManager.disableDemoAccessibility();
    }

    public boolean isDemoAccessibilityEnabled() {
        return isAccessibilityDemoEnabled;
    }

    /**
     * Returns null once the weakly held context has been collected; callers must check the result.
     */
    public Context getApplicationContext() {
        Context context = contextWeakReference.get();
        if (context != null) {
            return context;
        } else {
            return null;
        }
    }

    /**
     * Each part of the setup is applied only when present, so a partial parameter set leaves the
     * other components as they are. For example, parameters with only Bluetooth settings update
     * the Bluetooth manager alone. The channel is created again on every call from Android 8.0 up.
     */
    @Override
    public void updateParameters(AdtagPlaceManagerParameter params) {
        if (params.getBluetoothParameters() != null) {
            bluetoothManager.updateParameters(params.getBluetoothParameters());
        }
        if (params.getBeaconDetectionParameter() != null) {
            herowBeaconManager.updateParameters(params.getBeaconDetectionParameter());
        }
        if (params.getEnterGlobalNotificationManagerUpdater() != null) {
            enterGlobalNotificationManager.updateParameters(params.getEnterGlobalNotificationManagerUpdater());
        }
        if (notificationChannelManager != null) {
            notificationChannelManager.createChannel();
        }
    }

    /**
     * A null argument is ignored, so a missing geo-detection section keeps the current settings.
     */
    public void updateGeoDetectionParameters(GeoDetectionParameter geoDetectionParameter) {
        if (geoDetectionParameter != null) {
            herowGeoDetectionManager.updateParameters(geoDetectionParameter);
        }
    }

    /**
     * Same null handling as for geo-detection: a missing context section keeps the current
     * settings.
     */
    public void updateGlobalContextProvider(ContextParameters contextParameters) {
        if (contextParameters != null) {
            globalContextProvider.updateParameters(contextParameters);
        }
    }

    /**
     * Clears only the resolver cache; unlike reset and forceGeofencesFetch it neither touches the
     * database cache nor starts a new fetch.
     */
    public void clearCache() {
        placeContentResolver.clearCache();
    }

    /**
     * Package-private raw-typed access to the shared place detection manager for classes in this
     * package.
     */
    PlaceDetectionManager getPlaceDetectionManager() {
        return placeDetectionManager;
    }

    BeaconDetectionManager getBeaconDetectionManager() {
        return herowBeaconManager.getBeaconDetectionManager();
    }

    /**
     * The same listener is set on the resolver, registered with the global error provider and set
     * on geo-detection, so it sees failures from all three.
     */
    public void setErrorProviderListener(ErrorProviderListener errorProviderListener) {
        placeContentResolver.setErrorProviderListener(errorProviderListener);
        ErrorProviderManager.INSTANCE.registerErrorProviderListener(errorProviderListener);
        herowGeoDetectionManager.setErrorProviderListener(errorProviderListener);
    }

    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        herowGeoDetectionManager.registerPlaceInProximityInBackground(placeInProximityInBackground);
    }

    public void registerGeofencingCallback(GeofencingCallback geofencingCallback) {
        herowGeoDetectionManager.registerGeofencingCallback(geofencingCallback);
    }

    public void unregisterGeofencingCallback(GeofencingCallback geofencingCallback) {
        herowGeoDetectionManager.unregisterGeofencingCallback(geofencingCallback);
    }

    /**
     * The emit overloads and stopEmittingIn feed simulated detections into the mock manager, and
     * from there into the place detection manager like a real beacon or geofence hit.
     */
    public void emit(String placeId, int signalStrength) {
        this.mockDetectionManager.emit(placeId, signalStrength);
    }

    public void emit(String placeId, int signalStrength, boolean isSticky) {
        this.mockDetectionManager.emit(placeId, signalStrength, isSticky);
    }

    public void emit(String group, String name, String value, int signalStrength) {
        this.mockDetectionManager.emit(group, name, value, signalStrength);
    }

    public void stopEmittingIn(int delay) {
        this.mockDetectionManager.stopEmittingIn(delay);
    }

    /**
     * The last fetch info is loaded before the cache is cleaned so the request can be repeated
     * afterwards. The beacon manager, the converter cache and the notification manager are then
     * reset. If no fetch was ever stored, the value is null and no new fetch is queued.
     */
    public void reset() {
        FetchInfo lastFetchInfo = cacheDbManager.loadLastFetchInfo();
        Context context = contextWeakReference.get();
        new CacheDbManager(context).cleanCache();
        herowBeaconManager.reset();
        fromPlaceContentToAction.clearCache();
        enterGlobalNotificationManager.reset();
        Logger.d(TAG, "reset");
        Logger.d(TAG, "lastFetchInfo: " + lastFetchInfo);
        if (lastFetchInfo != null) {
            taskFlow(new FetchPlaceTask())
                    .parameters(lastFetchInfo)
                    .tag("Request new fetch info")
                    .enqueue();
        }
    }

    /**
     * Drops the resolver state and the converter cache first, then does the database work only
     * while the context still exists. The last fetch info is read before cleanCache so it can be
     * sent with a new FetchPlaceTask, and if the context has been collected nothing is cleaned or
     * fetched.
     */
    public void forceGeofencesFetch() {
        placeContentResolver.reset();
        fromPlaceContentToAction.clearCache();
        Context context = contextWeakReference.get();
        if (context != null) {
            CacheDbManager cacheDbManager = new CacheDbManager(context);
            FetchInfo lastFetchInfo = cacheDbManager.loadLastFetchInfo();
            cacheDbManager.cleanCache();
            if (lastFetchInfo != null) {
                taskFlow(new FetchPlaceTask())
                        .parameters(lastFetchInfo)
                        .tag("Request new fetch info")
                        .enqueue();
            }
        }
    }

    /**
     * Passes the parameters to the motion analysis manager, which registerMotionAnalysis creates
     * during construction, so the field is set by the time this can be called.
     */
    public void updateMotionAnalysisManager(MotionAnalysisParameters motionAnalysisParameters) {
        herowMotionAnalysisManager.updateParameters(motionAnalysisParameters);
    }
}
