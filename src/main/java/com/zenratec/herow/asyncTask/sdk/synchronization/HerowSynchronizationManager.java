/*
 * Singleton listener that keeps synchronization recurring. A successful synchro schedules the next
 * run from the returned setup's interval, and a failure schedules one after the fixed error delay.
 * Progress and finish events are ignored.
 */
package com.zenratec.herow.asyncTask.sdk.synchronization;

import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.herow.model.sdk.HerowSdkSetup;

public class HerowSynchronizationManager implements HerowSynchroListener {

	public static final HerowSynchronizationManager INSTANCE = new HerowSynchronizationManager();

	/**
	 * The private constructor leaves INSTANCE as the only instance.
	 */
	private HerowSynchronizationManager() {

	}

	@Override
	public void onSynchroInProgress() {

	}

	@Override
	public void onSynchroSuccess(HerowSdkSetup herowSdkSetup) {
		HerowSynchronization.schedule(herowSdkSetup);
	}

	@Override
	public void onSynchroFinished() {

	}

	@Override
	public void onSynchroFail(int returnCode, String message) {
		HerowSynchronization.scheduleError();
	}
}
