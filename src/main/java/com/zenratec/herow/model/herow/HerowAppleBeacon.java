/*
 * Copies the uuid, major and minor identifiers out of a parsed AppleBeacon into final fields and
 * fixes the technology type to BEACON.
 */
package com.zenratec.herow.model.herow;

import com.zenratec.herow.model.parser.AppleBeacon;
import com.zenratec.herow.model.sdk.Technology;

public class HerowAppleBeacon {

    private final String uuid;
    private final String major;
    private final String minor;
    private final Technology.TYPE  type;


    public HerowAppleBeacon(AppleBeacon appleBeacon) {

        this.uuid = appleBeacon.getUuid();
        this.major = appleBeacon.getMajor();
        this.minor = appleBeacon.getMinor();
        this.type = Technology.TYPE.BEACON;
    }

}
