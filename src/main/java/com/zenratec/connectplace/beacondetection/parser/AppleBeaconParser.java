package com.zenratec.connectplace.beacondetection.parser;

import android.bluetooth.BluetoothDevice;

import com.zenratec.connectplace.beacondetection.Identifier;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the iBeacon format: a manufacturer specific data structure (type 0xFF) holding the company
 * id 0x004C (little-endian), the type 0x02, the length 0x15, then the 16-byte proximity uuid, the
 * major and the minor (2 bytes each, big-endian) and the signed transmit power at one metre.
 */
public class AppleBeaconParser implements BeaconParser {

    public static final int APPLE_COMPANY_ID = 0x004C;
    private static final byte[] IBEACON_TYPE_CODE = new byte[]{0x02, 0x15};
    private static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    /**
     * Company id (2) + type code (2) + uuid (16) + major (2) + minor (2) + tx power (1).
     */
    private static final int IBEACON_DATA_LENGTH = 25;

    @Override
    public Beacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device) {
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        while (index < scanRecord.length) {
            final int length = scanRecord[index] & 0xFF;
            // A zero length ends the significant part; the rest is padding.
            if (length == 0 || index + length >= scanRecord.length) {
                return null;
            }
            final int type = scanRecord[index + 1] & 0xFF;
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA && length - 1 >= IBEACON_DATA_LENGTH
                    && isIBeacon(scanRecord, index + 2)) {
                return parseIBeacon(scanRecord, index + 2, rssi);
            }
            index += length + 1;
        }
        return null;
    }

    private static boolean isIBeacon(byte[] bytes, int start) {
        return (bytes[start] & 0xFF) == (APPLE_COMPANY_ID & 0xFF)
                && (bytes[start + 1] & 0xFF) == (APPLE_COMPANY_ID >> 8)
                && bytes[start + 2] == IBEACON_TYPE_CODE[0]
                && bytes[start + 3] == IBEACON_TYPE_CODE[1];
    }

    private Beacon parseIBeacon(byte[] bytes, int start, int rssi) {
        final int uuidStart = start + 4;
        final Identifier uuid = Identifier.fromBytes(bytes, uuidStart, uuidStart + 16);
        final Identifier major = Identifier.fromBytes(bytes, uuidStart + 16, uuidStart + 18);
        final Identifier minor = Identifier.fromBytes(bytes, uuidStart + 18, uuidStart + 20);
        // The power byte is a signed value, -59 for 0xC5.
        final int txPower = bytes[uuidStart + 20];
        return createBeacon(Arrays.asList(uuid, major, minor), txPower, rssi);
    }

    /**
     * Builds the beacon from the decoded fields; a subclass can return its own Beacon type.
     */
    protected Beacon createBeacon(List<Identifier> identifiers, int txPower, int rssi) {
        return new Beacon(identifiers, txPower, rssi);
    }

    @Override
    public int getManufacturerId() {
        return APPLE_COMPANY_ID;
    }

    @Override
    public byte[] getTypeCode() {
        return IBEACON_TYPE_CODE.clone();
    }
}
