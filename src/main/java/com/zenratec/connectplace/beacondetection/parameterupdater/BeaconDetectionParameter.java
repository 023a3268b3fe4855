package com.zenratec.connectplace.beacondetection.parameterupdater;

import android.content.Context;

import java.util.List;

/**
 * Parameters of the beacon detection, built from the "beacon" section of the configuration. Each
 * part may be null, and BeaconDetectionManager then leaves that part unchanged.
 */
public class BeaconDetectionParameter {

    private final boolean enabled;
    private final List<String> uuids;
    private final ScanningParameter scanningParameter;
    private final RangingManagerBgFgParameter rangingBgFgParameter;

    public BeaconDetectionParameter(Context context, boolean enabled, List<String> uuids,
                                    ScanningParameter scanningParameter,
                                    RangingManagerBgFgParameter rangingBgFgParameter) {
        this.enabled = enabled;
        this.uuids = uuids;
        this.scanningParameter = scanningParameter;
        this.rangingBgFgParameter = rangingBgFgParameter;
    }

    /**
     * The proximity uuids to range, one region each.
     */
    public List<String> getUuids() {
        return uuids;
    }

    public ScanningParameter getScanningParameter() {
        return scanningParameter;
    }

    public RangingManagerBgFgParameter getRangingBgFgParameter() {
        return rangingBgFgParameter;
    }

    @Override
    public String toString() {
        return "BeaconDetectionParameter(enabled=" + enabled + ", uuids=" + uuids
                + ", scanningParameter=" + scanningParameter
                + ", rangingBgFgParameter=" + rangingBgFgParameter + ")";
    }
}
