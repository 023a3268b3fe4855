package com.zenratec.herow.model.parser;

import com.zenratec.connectplace.beacondetection.Identifier;
import com.zenratec.connectplace.beacondetection.parser.Beacon;

import java.util.List;

/**
 * Decodes iBeacons like its parent, but produces AppleBeacons, the beacons whose contents are
 * asked to the server.
 */
public class AppleBeaconParser extends com.zenratec.connectplace.beacondetection.parser.AppleBeaconParser {

    public AppleBeaconParser() {
        super();
    }

    @Override
    protected Beacon createBeacon(List<Identifier> identifiers, int txPower, int rssi) {
        return new AppleBeacon(identifiers, txPower, rssi);
    }
}
