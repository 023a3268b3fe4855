/*
 * Decides whether UUID regions are ranged by combining the current app state with the foreground
 * and background permissions from RangingManagerBgFgParameter. App-state callbacks and parameter
 * updates each record their input and then call manageRanging, which starts or stops ranging
 * through BeaconRegionManager. Until updateParameters receives a non-null parameter, both
 * permissions are false, so any app-state event stops ranging. The app counts as in the foreground
 * until onAppInBackground is called.
 */
package com.zenratec.connectplace.beacondetection.ranging;

import com.zenratec.connectplace.beacondetection.parameterupdater.RangingManagerBgFgParameter;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;

/**
 * Manage the ranging according to the application state (Fg / Bg).
 */
public class RangingManagerBgFg implements AppStateListener, Reset {

    private static final String TAG = "RangingManagerBgFg";

    private final BeaconRegionManager beaconRegionManager;
    private boolean isOnBackground;
    private boolean canScanInForeground;
    private boolean canScanInBackground;

    public RangingManagerBgFg(BeaconRegionManager beaconRegionManager) {
        this.beaconRegionManager = beaconRegionManager;
    }

    protected boolean isOnBackground() {
        return isOnBackground;
    }

    /**
     * Uses the permission that matches the current state; in the background with
     * canScanInBackground false, for example, it stops ranging. Repeated starts do no harm,
     * because startRangingInUuidRegions ignores a call while ranging is already on.
     */
    private void manageRanging() {

        if (isOnBackground) {
            if (canScanInBackground) {
                Logger.d(TAG, "Start ranging uuid regions in bg");
                beaconRegionManager.startRangingInUuidRegions();
            } else {
                Logger.d(TAG, "Stop ranging uuid regions in bg");
                beaconRegionManager.stopRangingInUuidRegions();
            }
        } else {
            if (canScanInForeground) {
                Logger.d(TAG, "Start ranging uuid regions in fg");
                beaconRegionManager.startRangingInUuidRegions();
            } else {
                Logger.d(TAG, "Stop ranging uuid regions in fg");
                beaconRegionManager.stopRangingInUuidRegions();
            }
        }
    }

    @Override
    public synchronized void onAppInForeground() {
        Logger.d(TAG, "onAppInForeground: this.canScanInForeground=" + canScanInForeground);
        this.isOnBackground = false;
        manageRanging();
    }

    @Override
    public synchronized void onAppInBackground() {
        Logger.d(TAG, "onAppInBackground: this.canScanInBackground=" + canScanInBackground);
        this.isOnBackground = true;
        manageRanging();
    }

    public synchronized void updateParameters(RangingManagerBgFgParameter rangingBgFgParameter) {
        Logger.d(TAG, "updateParameters: rangingBgFgParameter=" + rangingBgFgParameter);
        // A null parameter leaves both permissions unchanged and does not re-evaluate ranging.
        if (rangingBgFgParameter != null) {
            this.canScanInForeground = rangingBgFgParameter.isScanInForegroundEnabled();
            this.canScanInBackground = rangingBgFgParameter.isScanInBackgroundEnabled();
            manageRanging();
        }
    }

    @Override
    public synchronized void reset() {
        // Stops ranging and drops all regions; the stored permissions and app state are kept.
        beaconRegionManager.reset();
    }
}
