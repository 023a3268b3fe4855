package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.common.utils.bluetooth.BLE_STATUS;
import com.zenratec.connectplace.common.utils.bluetooth.BleStatusListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogBleStatus;

/**
 * Logs each Bluetooth status change reported by the BluetoothManager, which calls it only when the
 * status differs from the stored one.
 */
public class LogGeneratorBleStatus implements BleStatusListener {

    private final AnalyticsManager analyticsManager;

    public LogGeneratorBleStatus(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onBleStatusUpdate(BLE_STATUS bleStatus) {
        analyticsManager.sendLog(new HerowLogBleStatus(bleStatus));
    }
}
