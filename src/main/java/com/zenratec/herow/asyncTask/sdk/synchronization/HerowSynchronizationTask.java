/*
 * Background task that builds a HerowSdkSynchronizer from the HerowInitializer singleton's
 * collaborators, attaches listeners and starts one synchronization. All listeners are registered
 * before synchro() is called, so each receives that run's callbacks. HerowSynchronizationManager
 * is always among them, which makes every run schedule the next one, on success or on failure.
 */
package com.zenratec.herow.asyncTask.sdk.synchronization;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.asyncTask.sdk.HerowSdkSynchronizer;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroErrorGroupListener;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class HerowSynchronizationTask extends TaskNeutral {

    private static final String TAG = HerowSynchronizationTask.class.getSimpleName();

    @Override
    public void execute() {
        Logger.d(TAG, "execute");
        HerowInitializer initializer = HerowInitializer.getInstance();

        HerowSdkSynchronizer synchronizer = new HerowSdkSynchronizer(
            initializer.getSdkSynchroStatus(), initializer.getServerTimeProvider(), initializer.getIdfaManager());

        HerowSynchroListener listener = initializer.getSynchroListener();
        // The initializer's own listener is optional; when it is null it is skipped instead of
        // registered.
        if (listener != null) {
            synchronizer.registerHerowSynchroListener(listener);
        }

        // A fresh error-group listener is built for each run and given the proximity health check
        // manager before it is registered.
        HerowSynchroErrorGroupListener errorGroupListener = new HerowSynchroErrorGroupListener();
        errorGroupListener.setProximityHealthCheckManager(initializer.getProximityHealthCheckManager());
        synchronizer.registerHerowSynchroListener(errorGroupListener);

        synchronizer.registerHerowSynchroListener(HerowSynchronizationManager.INSTANCE);

        synchronizer.synchro();

    }
}
