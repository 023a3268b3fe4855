/*
 * Pairs a background scanning mode with its scanning period parameters. BeaconSdkUpdater reads
 * only getParameters, which it passes into ScanningParameter.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.connectplace.beacondetection.parameterupdater.ScanningPeriodParameter;

public class AndroidBackgroundScanningStrategySetup {

    public enum MODE { DEFAULT, OPTIMIZER}

    private MODE mode;
    private ScanningPeriodParameter parameters;

    public AndroidBackgroundScanningStrategySetup(MODE mode, ScanningPeriodParameter scanningPeriodParameter) {
        this.mode = mode;
        parameters = scanningPeriodParameter;
    }

    public MODE getMode() {
        return mode;
    }

    public ScanningPeriodParameter getParameters() {
        return parameters;
    }
}
