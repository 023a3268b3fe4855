package com.zenratec.connectplace.beacondetection.utils;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;

import com.zenratec.connectplace.beacondetection.Identifier;
import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.connectplace.beacondetection.parser.AppleBeaconParser;
import com.zenratec.connectplace.beacondetection.parser.BeaconParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the hardware scan filters: one per region (iBeacon layout) or one per parser format.
 */
@TargetApi(21)
public class ScanFilterUtils {

    private static final int IBEACON_TYPE_CODE_LENGTH = 2;
    private static final int UUID_LENGTH = 16;
    private static final int SIXTEEN_BITS_LENGTH = 2;

    /**
     * Filters the iBeacon advertisements of the region: type code 0x02 0x15, then the uuid, and the
     * major and minor when the region sets them (masked out otherwise).
     *
     * @return null when the region has no uuid, since it cannot be narrowed down then
     */
    public static ScanFilter regionToScanFilter(Region region) {
        final Identifier uuid = region.getId1();
        if (uuid == null) {
            return null;
        }
        final byte[] uuidBytes = uuid.toByteArray();
        if (uuidBytes.length != UUID_LENGTH) {
            return null;
        }
        final int length = IBEACON_TYPE_CODE_LENGTH + UUID_LENGTH + 2 * SIXTEEN_BITS_LENGTH;
        final byte[] data = new byte[length];
        final byte[] mask = new byte[length];
        data[0] = 0x02;
        data[1] = 0x15;
        int offset = IBEACON_TYPE_CODE_LENGTH;
        offset = copyWithMask(uuidBytes, data, mask, offset);
        offset = copyWithMask(sixteenBits(region.getId2()), data, mask, offset);
        copyWithMask(sixteenBits(region.getId3()), data, mask, offset);
        mask[0] = (byte) 0xFF;
        mask[1] = (byte) 0xFF;
        return new ScanFilter.Builder()
                .setManufacturerData(AppleBeaconParser.APPLE_COMPANY_ID, data, mask)
                .build();
    }

    private static byte[] sixteenBits(Identifier identifier) {
        if (identifier == null) {
            return null;
        }
        final byte[] bytes = identifier.toByteArray();
        return bytes.length == SIXTEEN_BITS_LENGTH ? bytes : null;
    }

    /**
     * Copies the bytes with a full mask; null leaves a zero mask over the same length.
     */
    private static int copyWithMask(byte[] bytes, byte[] data, byte[] mask, int offset) {
        final int length = bytes == null ? SIXTEEN_BITS_LENGTH : bytes.length;
        for (int i = 0; i < length; i++) {
            if (bytes != null) {
                data[offset + i] = bytes[i];
                mask[offset + i] = (byte) 0xFF;
            }
        }
        return offset + length;
    }

    /**
     * One filter per parser, matching its company id and type code.
     */
    public List<ScanFilter> createScanFiltersForBeaconParsers(List<BeaconParser> beaconParsers) {
        final List<ScanFilter> scanFilters = new ArrayList<>();
        for (BeaconParser beaconParser : beaconParsers) {
            final byte[] typeCode = beaconParser.getTypeCode();
            final byte[] mask = new byte[typeCode.length];
            for (int i = 0; i < mask.length; i++) {
                mask[i] = (byte) 0xFF;
            }
            scanFilters.add(new ScanFilter.Builder()
                    .setManufacturerData(beaconParser.getManufacturerId(), typeCode, mask)
                    .build());
        }
        return scanFilters;
    }
}
