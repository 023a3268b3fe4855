package com.zenratec.connectplace.common.utils.permission;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is responsible to ask the permissions to the user. <strong>Only permissions that have previously been configured in your
 * AndroidManifest.xml will be recognized</strong>. This class needs to be referenced in order to listen to the {@link Activity} lifecycle. Each time an
 * activity resumes, the status of the registered permissions is sent to the listeners.
 */
public final class PermissionChecker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = PermissionChecker.class.getSimpleName();
    private static final int REQUEST_CODE = 101219;

    /**
     * TreeSets keep each permission once and iterate in alphabetical order. Statuses are reported
     * and requests are made in that order.
     */
    private final Set<String> permissionsToAsk = new TreeSet<>(); // Permissions to ask
    private final Set<String> permissionsToCheck = new TreeSet<>(); // Permissions to observe, only for update
    private final List<PermissionListener> permissionListeners = new ArrayList<>(); // Listeners
    /**
     * Set only between onActivityResumed and onActivityPaused. Outside that window public requests
     * are dropped and checkPermissionStatus returns null.
     */
    private WeakReference<Activity> activityWeakReference;


    public PermissionChecker() {
    }

    /**
     * Requests the given permissions with the default request code.
     *
     * @param permissions the permissions to request
     */
    public void askPermissions(@NonNull String... permissions) {
        askPermissions(REQUEST_CODE, permissions);
    }

    /**
     * Starts a OS dialog to request the given permissions The result will follow the convention with {@link Activity#onRequestPermissionsResult(int,
     * String[], int[])}
     *
     * @param requestCode the request code
     * @param permissions the permissions to request
     */
    public void askPermissions(int requestCode, @NonNull String... permissions) {
        // Does nothing when no activity is resumed, on versions before Marshmallow, or when no
        // permissions are given. No listener is told that the request was skipped.
        if (permissions != null && permissions.length > 0 && activityWeakReference != null) {
            final Activity activity = activityWeakReference.get();
            if (activity != null && AndroidVersions.atLeastMarshmallow) {
                askPermissions(activity, Arrays.asList(permissions), requestCode);
            }
        }
    }

    /**
     * Starts a OS dialog to request the given permissions The result will follow the convention with {@link Activity#onRequestPermissionsResult(int,
     * String[], int[])}
     *
     * @param activity    the activity to pass to {@link Activity#requestPermissions(String[], int)}. Use checked {@link Activity} here !
     * @param permissions the permissions to register
     */
    private void askPermissions(@NonNull Activity activity, @NonNull List<String> permissions, int requestCode) {
        if (AndroidVersions.atLeastMarshmallow && permissions.size() != 0) {
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
        }
    }

    /**
     * Register a permission to ask when an activity resumes
     *
     * @param permission the permission to register
     */
    public void addPermissionToAsk(@NonNull String permission) {
        // Every permission to ask is also checked, because only checked permissions are visited
        // when deciding what to request.
        if (!permissionsToAsk.contains(permission)) {
            permissionsToAsk.add(permission);
        }
        addPermissionToCheck(permission);
    }

    /**
     * Unregister a permission from the list
     *
     * @param permission the permission to unregister
     */
    public void unregisterPermissionToAsk(@NonNull String permission) {
        // Also stops checking the permission, even if it was added with addPermissionToCheck on
        // its own.
        permissionsToAsk.remove(permission);
        unregisterPermissionToCheck(permission);
    }

    /**
     * Register a permission to check only the status, without any request
     *
     * @param permission the permission to register
     */
    public void addPermissionToCheck(@NonNull String permission) {
        if (!permissionsToCheck.contains(permission)) {
            permissionsToCheck.add(permission);
        }
    }

    /**
     * Unregister a permission from the list
     *
     * @param permission the permission to unregister
     */
    public void unregisterPermissionToCheck(@NonNull String permission) {
        permissionsToCheck.remove(permission);
    }

    /**
     * Register a listener to be notified when the state of the permissions change
     *
     * @param permissionListener the permission listener
     */
    public void registerPermissionListener(@NonNull PermissionListener permissionListener) {
        if (!permissionListeners.contains(permissionListener)) {
            permissionListeners.add(permissionListener);
        }
    }

    /**
     * Unregister a listener to be notified when the state of the permissions change
     *
     * @param permissionListener the permission listener
     */
    public void unregisterPermissionListener(@NonNull PermissionListener permissionListener) {
        permissionListeners.remove(permissionListener);
    }

    /**
     * Call all listeners
     *
     * @param permissionInfos the list of all permission with their status
     */
    private void notifyListeners(@NonNull List<PermissionInfo> permissionInfos) {
        // Listeners must not register or unregister from inside onPermissionUpdate, because this
        // list is iterated directly.
        for (PermissionListener listener : permissionListeners) {
            listener.onPermissionUpdate(permissionInfos);
        }
    }

    /**
     * Only used to check the status of a permission. Returns the status of a request permission as a {@link PermissionStatus} (simplification of all
     * possible state). If activityWeakReference is null and the OS >= marshmallow -> return null
     *
     * @param permission the permission to check the status
     * @return the status of the permission
     */
    @Nullable
    public PermissionStatus checkPermissionStatus(@NonNull String permission) {
        // Before Marshmallow permissions are granted at install time, so GRANTED is returned even
        // without an activity.
        if (AndroidVersions.atLeastMarshmallow) {
            if (activityWeakReference != null) {
                final Activity activity = activityWeakReference.get();
                if (activity != null) {
                    boolean isGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    if (isGranted) {
                        // On Android 10+ a granted location permission without
                        // ACCESS_BACKGROUND_LOCATION is reported as foreground only.
                        if (AndroidVersions.atLeastTen && (ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission) || ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) && !hasBackgroundPermission(activity)) {
                            return PermissionStatus.GRANTED_ON_FOREGROUND;
                        }
                        return PermissionStatus.GRANTED;
                    }
                    // A permission that is not granted and has no rationale to show is reported as
                    // never requested.
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        return PermissionStatus.ALREADY_REQUESTED_BUT_DENIED;
                    }
                    return PermissionStatus.NEVER_REQUESTED;
                }
            }
            // Null when no resumed activity is available.
            return null;
        }
        return PermissionStatus.GRANTED;
    }

    private boolean hasBackgroundPermission(Activity activity) {
        return !AndroidVersions.atLeastTen || activity.checkSelfPermission(ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Do the split between all permissions to ask and the list of all permissions status.
     *
     * @param permissionsToObserve the list of all permissions to observe
     * @param permissionsToRequest the permissions to request when never requested yet
     * @return the list of all permission status
     */
    private PermissionCheckerResult updatePermissionsStatus(@NonNull Collection<String> permissionsToObserve, @Nullable Collection<String> permissionsToRequest) {
        Logger.d(TAG, "updatePermissionsStatus");
        final PermissionCheckerResult permissionCheckerResult = new PermissionCheckerResult();
        // Only permissions that are still NEVER_REQUESTED are requested. A denied permission is
        // therefore not prompted again on every resume.
        for (String p : permissionsToObserve) {
            PermissionStatus permissionStatus = checkPermissionStatus(p);
            Logger.d(TAG, "permissionStatus: " + permissionStatus);
            PermissionInfo permissionInfo = new PermissionInfo(p, permissionStatus);
            Logger.d(TAG, "permissionInfo: " + permissionInfo);
            if (permissionsToRequest != null && permissionsToRequest.contains(p) && permissionInfo.getPermissionStatus() == PermissionStatus.NEVER_REQUESTED) {
                permissionCheckerResult.addPermissionsToAsk(p);
            }
            permissionCheckerResult.addPermissionInfo(permissionInfo);
        }
        return permissionCheckerResult;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaces the previous reference, so only the activity that just resumed is used.
        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
        activityWeakReference = new WeakReference<>(activity);

        if (AndroidVersions.atLeastMarshmallow) {
            // Listeners receive the statuses before the request dialog starts, so they see the
            // state from before this resume's request.
            final PermissionCheckerResult permissionCheckerResult = updatePermissionsStatus(permissionsToCheck, permissionsToAsk);
            notifyListeners(permissionCheckerResult.getPermissionInfos());
            askPermissions(activity, permissionCheckerResult.getPermissionsToAsk(), REQUEST_CODE);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Dropping the reference stops requests and status checks while no activity is in the
        // foreground.
        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
        activityWeakReference = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
