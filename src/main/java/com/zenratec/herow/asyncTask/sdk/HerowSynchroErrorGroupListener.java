/*
 * Turns synchro events into health-check statuses for service type 1. A start marks the service
 * down with status 10, and finishing lifts status 10. Success lifts statuses 11 and 13. A failure
 * marks the service down with 11 for HTTP 400 and with 13 for anything else. Every call holds the
 * same lock and does nothing while no manager is set.
 */
package com.zenratec.herow.asyncTask.sdk;

import android.util.Log;

import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.herow.model.sdk.HerowSdkSetup;

public class HerowSynchroErrorGroupListener implements ProximityHealthCheckManagerRegister, HerowSynchroListener {
  private static final String TAG = "HerowSynchroErrorGroup.";
  private static final int SERVICE_TYPE = 1;
  private static final int STATUS_BACKEND_ERROR = 13;
  private static final int STATUS_NOT_AUTHORIZED = 11;
  private static final int STATUS_SYNCHRO_IN_PROGRESS = 10;
  private final Object lock = new Object();
  private ProximityHealthCheckManager proximityHealthCheckManager;

  /**
   * The service is registered as soon as a manager arrives; passing null removes the manager, and
   * later events are then ignored.
   */
  @Override public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
    synchronized (lock) {
      this.proximityHealthCheckManager = proximityHealthCheckManager;
      if (proximityHealthCheckManager != null) {
        proximityHealthCheckManager.registerService(SERVICE_TYPE);
      }
    }
  }

  @Override
  public void onSynchroInProgress() {
    Log.d(TAG, "onSynchroInProgress");
    synchronized (lock) {
      if (proximityHealthCheckManager != null) {
        proximityHealthCheckManager.onProximityServiceDown(STATUS_SYNCHRO_IN_PROGRESS, "The synchro is in progress...");
      }
    }
  }

  @Override
  public void onSynchroSuccess(HerowSdkSetup sdkSetup) {
    Log.d(TAG, "onSynchroSuccess");
    synchronized (lock) {
      if (proximityHealthCheckManager != null) {
        // Success clears both error statuses but not the in-progress one; the synchronizer lifts
        // that through onSynchroFinished, which it calls after success.
        proximityHealthCheckManager.onProximityServiceUp(STATUS_NOT_AUTHORIZED, STATUS_BACKEND_ERROR);
      }
    }
  }

  @Override
  public void onSynchroFinished() {
    Log.d(TAG, "onSynchroFinished");
    synchronized (lock) {
      if (proximityHealthCheckManager != null) {
        proximityHealthCheckManager.onProximityServiceUp(STATUS_SYNCHRO_IN_PROGRESS);
      }
    }
  }

  @Override
  public void onSynchroFail(int httpErrorCode, String msg) {
    synchronized (lock) {
      if (proximityHealthCheckManager != null) {
        int status;
        String message;
        // Only 400 counts as an authorization problem; for example, the 412 from a refused connect
        // or the -1 from an empty feed becomes status 13, with the code in the message.
        if (httpErrorCode == 400) {
          status = STATUS_NOT_AUTHORIZED;
          message = "You are not authorized - Check the SDK Login / PSW / COMPANY";
        } else {
          status = STATUS_BACKEND_ERROR;
          message = "HttpErrorCode: " + httpErrorCode + " - msg: " + msg;
        }
        proximityHealthCheckManager.onProximityServiceDown(status, message);
      }
    }
  }
}
