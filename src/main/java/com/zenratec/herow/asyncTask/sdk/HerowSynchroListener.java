package com.zenratec.herow.asyncTask.sdk;

import com.zenratec.herow.model.sdk.HerowSdkSetup;

/**
 * Follows one synchronization of the SDK setup. onSynchroInProgress comes first, then either
 * onSynchroSuccess or onSynchroFail, and onSynchroFinished last.
 */
public interface HerowSynchroListener {

    void onSynchroInProgress();

    void onSynchroSuccess(HerowSdkSetup herowSdkSetup);

    void onSynchroFinished();

    /**
     * @param httpErrorCode the HTTP code, -1 for an answer without setup, 412 when nothing was sent
     */
    void onSynchroFail(int httpErrorCode, String message);
}
