/*
 * Supplies the task manager's delay before the next location request by asking the shared
 * geographic place location manager for its current update delay, logging it and returning it
 * unchanged.
 */
package com.zenratec.connectplace.geodetection.update;

import android.content.Context;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.taskmanager.tasks.DelayProducer;

public class DelayToNextLocation implements DelayProducer {

    private static final String TAG = DelayToNextLocation.class.getSimpleName();

    @Override
    public long produceDelay(Context context) {
        long nextDelay = GeographicPlaceLocationManager.INSTANCE.delayUpdateTime();
        Logger.d(TAG, "nextDelayBeforeNextLocation: " + nextDelay);
        return nextDelay;
    }
}
