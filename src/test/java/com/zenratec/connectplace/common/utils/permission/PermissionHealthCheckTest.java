/*
 * Wires PermissionChecker, as the application's activity lifecycle callback, to a recording
 * PermissionListener and to LocationPermissionHealthCheckManager, which passes status changes on
 * to ProximityHealthCheckManager and a listener filtered on service 4. Each resume of the activity
 * built by Robolectric makes the checker report the coarse location status and, when needed,
 * request it; the health check turns that status into codes for service 4. Between a pause and a
 * resume, the tests change what the shadow reports, either a grant or a rationale, and check both
 * kinds of listener. Health updates go through the main looper, so they are read only after idling
 * it.
 */
package com.zenratec.connectplace.common.utils.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zenratec.connectplace.common.utils.healthCheck.HealthStatus;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckListener;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ServiceStatus;
import com.zenratec.connectplace.common.utils.healthCheck.Status;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationPermissionHealthCheckManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionChecker tells its listeners the permission statuses on each resume; through
 * LocationPermissionHealthCheckManager they reach ProximityHealthCheckManager's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHealthCheckTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final PermissionChecker permissionChecker = new PermissionChecker();
    private final ProximityHealthCheckManager healthCheckManager = new ProximityHealthCheckManager();
    private final LocationPermissionHealthCheckManager permissionHealthCheck = new LocationPermissionHealthCheckManager(application);
    /**
     * Each element is the list passed to one onPermissionUpdate call.
     */
    private final List<List<PermissionInfo>> permissionUpdates = new ArrayList<>();
    private final List<HealthStatus> healthUpdates = new ArrayList<>();

    @Before
    public void setUp() {
        application.registerActivityLifecycleCallbacks(permissionChecker);
        // Only coarse location is asked for, so the first entry of each update list is that
        // permission.
        permissionChecker.addPermissionToAsk(ACCESS_COARSE_LOCATION);
        permissionChecker.registerPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionUpdate(List<PermissionInfo> permissionInfoList) {
                permissionUpdates.add(permissionInfoList);
            }
        });
        // The health check gets the same updates as the recording listener.
        permissionChecker.registerPermissionListener(permissionHealthCheck);
        // Linked before any activity resumes, so the first check already produces a health update.
        permissionHealthCheck.setProximityHealthCheckManager(healthCheckManager);
        healthCheckManager.registerProximityHealthCheckListener(new ProximityHealthCheckListener() {
            @Override
            public void onProximityHealthCheckUpdate(HealthStatus healthStatus) {
                healthUpdates.add(healthStatus);
            }
        }, 4);
    }

    @After
    public void tearDown() {
        application.unregisterActivityLifecycleCallbacks(permissionChecker);
    }

    private PermissionStatus lastPermissionStatus() {
        // Only the latest update matters; the assertion also guards the permission it describes.
        List<PermissionInfo> last = permissionUpdates.get(permissionUpdates.size() - 1);
        assertEquals(ACCESS_COARSE_LOCATION, last.get(0).getPermission());
        return last.get(0).getPermissionStatus();
    }

    private ServiceStatus lastLocationService() {
        // Idles first so queued health updates are delivered; with none recorded, the list lookup
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
        return healthUpdates.get(healthUpdates.size() - 1).getServiceStatusMap().get(4);
    }

    @Test
    public void permissionChangeReachesPermissionAndHealthListeners() {
        // setup() resumes the activity, which triggers the first check and the permission request.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        assertEquals(PermissionStatus.NEVER_REQUESTED, lastPermissionStatus());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(101219, request.requestCode);
        assertEquals(ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Never requested counts as denied for the health check.
        assertTrue(permissionHealthCheck.isDenied());
        // contains relies on Status equality, matching a status with code 41 and no description.
        assertTrue(lastLocationService().getStatusList().contains(new Status(41, null)));

        // The user grants the permission; the next resume tells the listeners.
        shadowOf(application).grantPermissions(ACCESS_COARSE_LOCATION);
        // Pause and resume run the check again without recreating the activity.
        controller.pause().resume();

        // Without ACCESS_BACKGROUND_LOCATION, Android 10+ grants location in foreground only.
        assertEquals(PermissionStatus.GRANTED_ON_FOREGROUND, lastPermissionStatus());
        assertFalse(permissionHealthCheck.isDenied());
        // With the grant, service 4 no longer reports down.
        assertFalse(lastLocationService().isDown());
    }

    @Test
    public void deniedPermissionIsReportedAsUserDenialAndNotAskedAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(controller.get()).getLastRequestedPermission();
        // The user denied it: the system now offers a rationale.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);

        // The resume after the rationale is set reports the denial.
        controller.pause().resume();

        assertEquals(PermissionStatus.ALREADY_REQUESTED_BUT_DENIED, lastPermissionStatus());
        // The same request object is still the last one, so no new request was made.
        assertSame(firstRequest, shadowOf(controller.get()).getLastRequestedPermission());
        assertTrue(permissionHealthCheck.isDenied());
        List<Status> statuses = lastLocationService().getStatusList();
        assertEquals(1, statuses.size());
        // Denial leaves exactly one status, code 42, in place of the never-requested code.
        assertEquals(42, statuses.get(0).getErrorCode());
    }
}
