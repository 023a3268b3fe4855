package com.zenratec.connectplace.beacondetection.parameterupdater;

import android.content.Context;

/**
 * Background scanning strategy: only its periods are used.
 */
public class ScanningParameter {

    private final ScanningPeriodParameter scanningPeriodParameter;

    /**
     * @param strategy not used by the detection; the configuration passes null
     */
    public ScanningParameter(Context context, Object strategy, ScanningPeriodParameter scanningPeriodParameter) {
        this.scanningPeriodParameter = scanningPeriodParameter;
    }

    public ScanningPeriodParameter getScanningPeriodParameter() {
        return scanningPeriodParameter;
    }

    @Override
    public String toString() {
        return "ScanningParameter(" + scanningPeriodParameter + ")";
    }
}
