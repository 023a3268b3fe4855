/*
 * Takes the ActivityTransitionResult out of each delivered intent and passes it to the motion
 * context provider held by the GlobalContextProvider singleton.
 */
package com.zenratec.connectplace.provider.context.model.motion;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransitionResult;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.provider.context.GlobalContextProvider;

/**
 * Receives the activity transitions requested by MotionContextProvider.start and hands them to the
 * motion context provider.
 */
public class MotionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MotionBroadcastReceiver";

    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        // An intent without a transition result is ignored, and nothing is forwarded for it.
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            Logger.d(TAG, "transitions received: %s", result);
            // The update runs inside onReceive, on the thread that delivered the broadcast.
            GlobalContextProvider.getInstance().getMotionContextProvider().update(result);
        }
    }
}
