/*
 * Decides whether the coarse location permission is missing and reports why to a shared
 * ProximityHealthCheckManager under service type 4. onPermissionUpdate stores the latest
 * PermissionStatus for ACCESS_COARSE_LOCATION taken from a permission list. isDenied combines the
 * live system check with that stored status to choose between code 41 (not granted or never
 * requested) and code 42 (user denied). setProximityHealthCheckManager must attach a manager for
 * anything to be reported, and isDenied still returns its plain answer without one.
 */
package com.zenratec.connectplace.common.utils.healthCheck.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.common.utils.permission.PermissionInfo;
import com.zenratec.connectplace.common.utils.permission.PermissionListener;
import com.zenratec.connectplace.common.utils.permission.PermissionStatus;

import java.util.List;

public class LocationPermissionHealthCheckManager implements PermissionListener, ProximityHealthCheckManagerRegister {

    private static final String TAG = "LocationPermissionHealthCheckManager";
    private ProximityHealthCheckManager proximityHealthCheckManager;
    /**
     * Stays null until onPermissionUpdate receives an entry for ACCESS_COARSE_LOCATION; isDenied
     * handles null like never requested and also logs an error.
     */
    private PermissionStatus permissionLocationStatus;
    private Context applicationContext;
    private int count = 0;

    static final int SERVICE_TYPE = 4;
    static final int STATUS_NO_PERMISSION = 41;
    static final int STATUS_USER_DENIED_PERMISSION = 42;


    public LocationPermissionHealthCheckManager(Context context) {
        this.applicationContext = context;
    }

    protected ProximityHealthCheckManager getProximityHealthCheckManager() {
        return proximityHealthCheckManager;
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
        this.proximityHealthCheckManager = proximityHealthCheckManager;
        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.registerService(SERVICE_TYPE);
        }
    }

    /**
     * Before Marshmallow, permissions are granted at install time, so the runtime check is skipped
     * and the permission counts as held.
     */
    private boolean hasLocationPermission() {
        final boolean hasLocationSystemPermission;
        if (AndroidVersions.atLeastMarshmallow) {
            hasLocationSystemPermission = applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            hasLocationSystemPermission = true;
        }

        return hasLocationSystemPermission;
    }

    /**
     * Returns true whenever the system check fails, whatever the stored status is; when the
     * permission is granted, both permission codes are cleared together.
     */
    public boolean isDenied() {
        count ++;
        if (hasLocationPermission()) {
            if (proximityHealthCheckManager != null) {
                proximityHealthCheckManager.onProximityServiceUp(STATUS_NO_PERMISSION, STATUS_USER_DENIED_PERMISSION);
            }
            return false;
        }

        if (proximityHealthCheckManager != null) {
                if (permissionLocationStatus == null) {
                    Logger.e(TAG, "permissionLocationStatus is null. Do you use the PermissionChecker or think to call onPermissionUpdate from the BeaconDetectionManager ?");
                    proximityHealthCheckManager.onProximityServiceDown(STATUS_NO_PERMISSION, "Your application does not have the permission to use the location feature. Does your application request it?" +
                            "The beacon scanning can't start");
                } else {
                    // Clearing code 41 first means that once the stored status becomes denied,
                    // only code 42 is left down; a stored status other than the two checked below
                    // ends with nothing reported down, although true is still returned.
                    proximityHealthCheckManager.onProximityServiceUp(STATUS_NO_PERMISSION);
                    if (permissionLocationStatus == PermissionStatus.NEVER_REQUESTED) {
                        proximityHealthCheckManager.onProximityServiceDown(STATUS_NO_PERMISSION, "Your application does not have the permission to use the location feature. Does your application request it? The beacon scanning can't start");
                    } else if (permissionLocationStatus == PermissionStatus.ALREADY_REQUESTED_BUT_DENIED) {
                        proximityHealthCheckManager.onProximityServiceUp(STATUS_NO_PERMISSION);
                        proximityHealthCheckManager.onProximityServiceDown(STATUS_USER_DENIED_PERMISSION, "The user denies the location permission. The beacon scanning can't start");
                    }
                }
        }
        return true;

    }

    @Override
    public void onPermissionUpdate(List<PermissionInfo> permissionInfoList) {
        // A later entry for the same permission overwrites an earlier one, so the last match in
        // the list wins; other permissions are ignored, and an empty list leaves the stored status
        // unchanged.
        for (PermissionInfo permissionInfo : permissionInfoList) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionInfo.getPermission())) {
                permissionLocationStatus = permissionInfo.getPermissionStatus();
            }
        }
    }
}
