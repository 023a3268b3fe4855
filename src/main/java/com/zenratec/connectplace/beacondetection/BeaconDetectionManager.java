/*
 * Assembles and owns the beacon detection stack as one shared instance, built once through the
 * nested Builder and fetched afterwards with getInstance. The constructor creates three
 * health-check managers, a health tester, a region manager and a background/foreground ranging
 * manager. It records them in two lists that fan out later calls: app state events go to every
 * AppStateListener, and a ProximityHealthCheckManager goes to every registrar. Ranging, notifier
 * and proximity calls pass straight to process-wide singletons such as ActiveRegions,
 * RangeNotifierManager and BeaconInProximityManager, and scan periods go to BeaconManagerSettings.
 * updateParameters pushes new settings into these parts and then starts the health tester.
 */
package com.zenratec.connectplace.beacondetection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenratec.connectplace.beacondetection.cache.ActiveRegions;
import com.zenratec.connectplace.beacondetection.cache.BeaconInProximityManager;
import com.zenratec.connectplace.beacondetection.cache.RangeNotifierManager;
import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.beacondetection.parser.AppleBeaconParser;
import com.zenratec.connectplace.beacondetection.parser.BeaconParser;
import com.zenratec.connectplace.beacondetection.ranging.BeaconRegionManager;
import com.zenratec.connectplace.beacondetection.ranging.RangingManagerBgFg;
import com.zenratec.connectplace.beacondetection.rssi.AverageRssiFilterFactory;
import com.zenratec.connectplace.beacondetection.rssi.RssiFilter;
import com.zenratec.connectplace.beacondetection.rssi.RssiFilterFactory;
import com.zenratec.connectplace.beacondetection.start.BeaconHealthTester;
import com.zenratec.connectplace.beacondetection.task.Tasks;
import com.zenratec.connectplace.beacondetection.utils.BeaconManagerSettings;
import com.zenratec.connectplace.beacondetection.utils.BeaconParserCachedList;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothManager;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.common.utils.healthCheck.managers.BluetoothHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationPermissionHealthCheckManager;
import com.zenratec.connectplace.common.utils.permission.PermissionChecker;
import com.zenratec.connectplace.common.utils.permission.PermissionInfo;
import com.zenratec.taskmanager.tasks.TaskManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BeaconDetectionManager implements BeaconManager {

    /**
     * Set only by Builder.build, and only while still null. The first successful build wins, and
     * later builds return this same object with their arguments ignored.
     */
    protected static BeaconDetectionManager INSTANCE = null;
    private static final String TAG = "BeaconDetectionManager";
    private static boolean sManifestCheckingDisabled = true;
    private static boolean sAndroidLScanningDisabled = false;

    /**
     * Shared by every filter created through createRssiFilter. Replacing it with
     * setRssiFilterFactory affects only filters created afterwards, because RangedBeacon creates
     * its filter lazily and then keeps it.
     */
    private static RssiFilterFactory rssiFilterFactory = AverageRssiFilterFactory.AVERAGE_RSSI_FILTER_FACTORY;

    static {
        // Runs once when the class is loaded, before any instance exists or any static method such
        // as getInstance returns.
        Tasks.initialize();
    }

    private final DataHolder dataHolder;
    private final BluetoothManager bluetoothManager;
    /**
     * Holds exactly one parser after construction, put there by initBeaconParser.
     */
    private final List<BeaconParser> beaconParsers = new BeaconParserCachedList();
    /**
     * Filled in constructor order: the health tester first, then the ranging manager.
     * onAppInBackground and onAppInForeground notify them in that same order.
     */
    private final List<AppStateListener> appStateListenerList = new ArrayList<>();
    /**
     * Receives the three health-check managers created in the constructor, so
     * setProximityHealthCheckManager can hand all of them one shared manager.
     */
    private final List<ProximityHealthCheckManagerRegister> healthCheckManagerRegisterList = new ArrayList<>();

    private final LocationPermissionHealthCheckManager locationPermissionErrorManager;
    private final LocationHealthCheckManager locationErrorManager;
    private final BluetoothHealthCheckManager bluetoothErrorManager;
    private final BeaconHealthTester beaconHealthTester;
    private final BeaconRegionManager beaconRegionManager;
    private final RangingManagerBgFg rangingManagerBgFg;

    protected BeaconDetectionManager(Context context, DataHolder dataHolder, BeaconParser beaconParser,
                                     BluetoothManager bluetoothManager, PermissionChecker appPermissionChecker) {
        // Fields are assigned in dependency order. bluetoothManager must be set before
        // initBluetoothErrorManager. dataHolder and the three error managers must exist before
        // initBeaconDetectionConnector passes them to the health tester. beaconRegionManager must
        // exist before initializeRangingBgFg uses it. Reordering these lines would hand null to
        // those constructors.
        this.dataHolder = dataHolder;
        this.bluetoothManager = bluetoothManager;
        locationPermissionErrorManager = initLocationPermissionErrorManager(context);
        locationErrorManager = initLocationErrorManager(context);
        bluetoothErrorManager = initBluetoothErrorManager();

        beaconHealthTester = initBeaconDetectionConnector();
        beaconRegionManager = new BeaconRegionManager(this);
        rangingManagerBgFg = initializeRangingBgFg();

        initBeaconParser(beaconParser);
        // Registers this manager with the permission checker so onPermissionUpdate receives
        // changes, which it forwards to the location permission manager built above.
        configurePermissionChecker(appPermissionChecker);
    }

    /**
     * Throws until Builder.build has run at least once, so code that needs the manager must build
     * it first.
     */
    public static BeaconDetectionManager getInstance() {
        if (INSTANCE != null)
            return INSTANCE;
        else
            throw new RuntimeException("The Beacon detection manager must be initialized using the builder");
    }

    /**
     * Delegates to whichever factory is current at call time.
     */
    public static RssiFilter createRssiFilter() {
        return rssiFilterFactory.createRssiFilter();
    }

    public static RssiFilterFactory getRssiFilterFactory() {
        return rssiFilterFactory;
    }

    public static void setRssiFilterFactory(RssiFilterFactory rssiFilterFactory) {
        BeaconDetectionManager.rssiFilterFactory = rssiFilterFactory;
    }

    private void configurePermissionChecker(PermissionChecker appPermissionChecker) {
        appPermissionChecker.registerPermissionListener(this);
    }

    private LocationPermissionHealthCheckManager initLocationPermissionErrorManager(Context context) {
        LocationPermissionHealthCheckManager healthCheckManager = new LocationPermissionHealthCheckManager(context);
        healthCheckManagerRegisterList.add(healthCheckManager);
        return healthCheckManager;
    }

    private LocationHealthCheckManager initLocationErrorManager(Context context) {
        LocationHealthCheckManager healthCheckManager = new LocationHealthCheckManager(context);
        healthCheckManagerRegisterList.add(healthCheckManager);
        return healthCheckManager;
    }

    private BluetoothHealthCheckManager initBluetoothErrorManager() {
        BluetoothHealthCheckManager healthCheckManager = new BluetoothHealthCheckManager(bluetoothManager);
        healthCheckManagerRegisterList.add(healthCheckManager);
        return healthCheckManager;
    }

    /**
     * Clearing first keeps the list at a single parser.
     */
    private void initBeaconParser(BeaconParser beaconParser) {
        beaconParsers.clear();
        beaconParsers.add(beaconParser);
    }

    private RangingManagerBgFg initializeRangingBgFg() {
        Logger.d(TAG, "initializeRangingBgFg: ");
        // Added to the app-state list so it receives onAppInBackground and onAppInForeground
        // through this manager.
        RangingManagerBgFg rangingManagerBgFg = new RangingManagerBgFg(beaconRegionManager);
        appStateListenerList.add(rangingManagerBgFg);
        return rangingManagerBgFg;
    }

    private BeaconHealthTester initBeaconDetectionConnector() {
        // Uses the TaskManager's application context rather than the constructor's context. It is
        // handed this manager plus the three health-check managers.
        final BeaconHealthTester healthTester = new BeaconHealthTester(TaskManager.INSTANCE.applicationContext(), dataHolder,
                this, bluetoothErrorManager, locationPermissionErrorManager, locationErrorManager);
        appStateListenerList.add(healthTester);
        return healthTester;
    }

    /**
     * These package-private accessors expose the internal parts to other classes in this package
     * without widening the public API.
     */
    BluetoothHealthCheckManager getBluetoothErrorManager() {
        return bluetoothErrorManager;
    }

    List<AppStateListener> getAppStateListenerList() {
        return appStateListenerList;
    }

    List<ProximityHealthCheckManagerRegister> getHealthCheckManagerRegisterList() {
        return healthCheckManagerRegisterList;
    }

    BeaconHealthTester getBeaconHealthTester() {
        return beaconHealthTester;
    }

    BeaconRegionManager getBeaconRegionManager() {
        return beaconRegionManager;
    }

    RangingManagerBgFg getRangingManagerBgFg() {
        return rangingManagerBgFg;
    }

    @Override
    public void setForegroundScanPeriod(long p) {
        // Periods are stored in the shared BeaconManagerSettings singleton, not on this instance,
        // so each value applies process-wide.
        BeaconManagerSettings.INSTANCE.setForegroundScanPeriod(p);
    }

    @Override
    public void setForegroundBetweenScanPeriod(long p) {
        BeaconManagerSettings.INSTANCE.setForegroundBetweenScanPeriod(p);
    }

    @Override
    public void setBackgroundScanPeriod(long p) {
        BeaconManagerSettings.INSTANCE.setBackgroundScanPeriod(p);
    }

    @Override
    public void setBackgroundBetweenScanPeriod(long p) {
        BeaconManagerSettings.INSTANCE.setBackgroundBetweenScanPeriod(p);
    }

    @Override
    public List<BeaconParser> getBeaconParsers() {
        // Returns a read-only view: callers can inspect the parser list, but any mutation attempt
        // throws UnsupportedOperationException.
        return Collections.unmodifiableList(beaconParsers);
    }

    @Override
    public boolean checkAvailability() throws BleNotAvailableException {
        // The answer has two tiers. Missing BLE support throws an exception, while BLE present but
        // the adapter switched off returns false. The result is true only when BLE is supported
        // and the adapter is enabled.
        if (!isBleAvailable()) {
            throw new BleNotAvailableException("Bluetooth LE not supported by this device");
        }

        final android.bluetooth.BluetoothManager btManager = (android.bluetooth.BluetoothManager) TaskManager.INSTANCE.applicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return btManager.getAdapter().isEnabled();
    }

    /**
     * @see #addRangeNotifier(RangeNotifier)
     * @deprecated It permits to remove all previous RangeNotifier to add a new one
     */
    @Override
    @Deprecated
    public void setRangeNotifier(RangeNotifier notifier) {
        // Clearing first makes this a replace rather than an add. Passing null leaves no notifiers
        // registered at all.
        RangeNotifierManager.INSTANCE.clearAllRangeNotifiers();
        if (notifier != null)
            RangeNotifierManager.INSTANCE.registerRangeNotifier(notifier);
    }

    @Override
    public void addRangeNotifier(RangeNotifier notifier) {
        RangeNotifierManager.INSTANCE.registerRangeNotifier(notifier);
    }

    @Override
    public boolean removeRangeNotifier(RangeNotifier notifier) {
        return RangeNotifierManager.INSTANCE.unregisterRangeNotifier(notifier);
    }

    @Override
    public void removeAllRangeNotifiers() {
        RangeNotifierManager.INSTANCE.clearAllRangeNotifiers();
    }

    @Override
    public void startRangingBeaconsInRegion(Region region) {
        // Regions are kept in the process-wide ActiveRegions singleton rather than on this
        // instance.
        ActiveRegions.INSTANCE.startRange(region);
    }

    @Override
    public void stopRangingBeaconsInRegion(Region region) {
        ActiveRegions.INSTANCE.stopRange(region);
    }

    @Override
    public List<RangeNotifier> getRangingNotifiers() {
        return RangeNotifierManager.INSTANCE.rangingNotifiers();
    }

    @Override
    public Collection<Region> getRangedRegions() {
        return ActiveRegions.INSTANCE.regions();
    }

    @Override
    public void registerPlaceInProximityInBackground(final PlaceInProximityInBackground placeInProximityInBackground) {
        BeaconInProximityManager.INSTANCE.registerPlaceInProximityInBackground(placeInProximityInBackground);
    }

    @Override
    public void registerPlaceInProximityInForeground(final PlaceInProximityInForeground placeInProximityInForeground) {
        BeaconInProximityManager.INSTANCE.registerPlaceInProximityInForeground(placeInProximityInForeground);
    }

    @Override
    public void registerPlaceInProximity(final PlaceInProximity placeInProximity) {
        BeaconInProximityManager.INSTANCE.registerPlaceInProximity(placeInProximity);
    }

    // Internals

    private boolean isBleAvailable() {
        // Starts as false, so an exception from the checks below also yields false after being
        // logged.
        boolean result = false;
        try {
            // Bluetooth LE APIs exist only from API 18 (JELLY_BEAN_MR2), so older devices are
            // reported unsupported before the package manager is queried.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = false;
                Logger.w(TAG, "Bluetooth LE not supported prior to API 18.");
            } else if (!TaskManager.INSTANCE.applicationContext().
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                result = false;
                Logger.w(TAG, "This device does not support bluetooth LE.");
            } else {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "error while getting isBleAvailable", e);
        }
        return result;
    }

    @Override
    public void updateParameters(BeaconDetectionParameter beaconDetectionParameter) {
        Logger.d(TAG, "updateParameters: ");
        // Each section is optional: a null uuid list, scanning parameter or ranging parameter
        // leaves the matching setting unchanged.
        if (beaconDetectionParameter.getUuids() != null) {
            beaconRegionManager.updateParameters(beaconDetectionParameter.getUuids());
        }
        if (beaconDetectionParameter.getScanningParameter() != null) {
            // Only the background scan and wait periods are taken from the scanning parameter.
            // Foreground periods are not touched here.
            setBackgroundScanPeriod(beaconDetectionParameter.getScanningParameter().getScanningPeriodParameter().getScanningPeriod());
            setBackgroundBetweenScanPeriod(beaconDetectionParameter.getScanningParameter().getScanningPeriodParameter().getWaitingPeriod());
        }
        if (beaconDetectionParameter.getRangingBgFgParameter() != null) {
            Logger.d(TAG, "updateParameters: getRangingBgFgParameter");
            // The same ranging parameter goes to both the health tester and the ranging manager.
            beaconHealthTester.updateParameters(beaconDetectionParameter.getRangingBgFgParameter());
            rangingManagerBgFg.updateParameters(beaconDetectionParameter.getRangingBgFgParameter());
        }
        // Runs on every update, even when all three sections were null.
        beaconHealthTester.start();
    }

    @Override
    public void onPermissionUpdate(List<PermissionInfo> permissionInfoList) {
        // Only the location permission health-check manager is told about permission changes.
        locationPermissionErrorManager.onPermissionUpdate(permissionInfoList);
    }

    @Override
    public void setProximityHealthCheckManager(final ProximityHealthCheckManager proximityHealthCheckManager) {
        // Loops over the three managers registered in the constructor, so each one reports to the
        // same ProximityHealthCheckManager.
        for (ProximityHealthCheckManagerRegister proximityHealthCheckManagerRegister : healthCheckManagerRegisterList) {
            proximityHealthCheckManagerRegister.setProximityHealthCheckManager(proximityHealthCheckManager);
        }
    }

    @Override
    public void reset() {
        // Only the ranging manager's reset is invoked here. This method does not clear the
        // notifier, region or proximity singletons.
        rangingManagerBgFg.reset();
    }

    @Override
    public void onAppInBackground() {
        // Fans out in list order: health tester first, ranging manager second.
        for (AppStateListener appStateListener : appStateListenerList) {
            appStateListener.onAppInBackground();
        }
    }

    @Override
    public void onAppInForeground() {
        for (AppStateListener appStateListener : appStateListenerList) {
            appStateListener.onAppInForeground();
        }
    }

    /**
     * Collects the collaborators and builds the singleton. Each setter returns the builder, so
     * calls can be chained before build.
     */
    public static class Builder {
        private static final String TAG = "BeaconDetectionBuilder";

        private DataHolder dataHolder;
        private BluetoothManager bluetoothManager;
        private BeaconParser beaconParser;
        private PermissionChecker permissionChecker;

        public Builder setDataHolder(DataHolder dataHolder) {
            this.dataHolder = dataHolder;
            return this;
        }

        public Builder setBluetoothManager(BluetoothManager bluetoothManager) {
            this.bluetoothManager = bluetoothManager;
            return this;
        }

        public Builder setBeaconParser(BeaconParser beaconParser) {
            this.beaconParser = beaconParser;
            return this;
        }

        public Builder setPermissionChecker(PermissionChecker permissionChecker) {
            this.permissionChecker = permissionChecker;
            return this;
        }

        /**
         * Validates inputs before touching INSTANCE. A missing data holder, bluetooth manager or
         * permission checker throws, while a missing parser falls back to AppleBeaconParser. If
         * INSTANCE already exists it is returned as is, so the context and collaborators given
         * here are used only on the first build.
         */
        public BeaconDetectionManager build(Context context) {
            if (dataHolder == null) {
                throw new RuntimeException("The DataHolder has not been initialized");
            }
            if (bluetoothManager == null) {
                throw new RuntimeException("The BluetoothHealthCheckManager has not been initialized");
            }
            if (beaconParser == null) {
                Logger.w(TAG, "no beaconParser, create a default AppleBeaconParser");
                // The default is stored back in the builder, so a second build on this builder
                // reuses the same parser object.
                beaconParser = new AppleBeaconParser();
            }
            if (permissionChecker == null) {
                throw new RuntimeException("The PermissionChecker has not been initialized");
            }
            if (INSTANCE == null) {
                INSTANCE = new BeaconDetectionManager(context, dataHolder, beaconParser, bluetoothManager, permissionChecker);
            }
            return INSTANCE;
        }
    }
}
