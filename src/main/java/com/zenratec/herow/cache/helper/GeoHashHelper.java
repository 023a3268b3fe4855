package com.zenratec.herow.cache.helper;

/**
 * Standard geohash: longitude and latitude bits interleaved, longitude first, written 5 bits per
 * character with the geohash base-32 alphabet. Two points sharing a prefix lie in the same cell;
 * a 4 character prefix is a cell of about 39 km x 20 km.
 */
public final class GeoHashHelper {

    private static final char[] BASE_32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

    /**
     * 12 characters, about 4 cm precision.
     */
    private static final int PRECISION = 12;

    private GeoHashHelper() {
    }

    /**
     * Example: 57.64911, 10.40744 gives "u4pruydqqvj8".
     */
    public static String encodeBase32(double lat, double lng) {
        double[] latRange = {-90.0, 90.0};
        double[] lngRange = {-180.0, 180.0};
        StringBuilder geoHash = new StringBuilder(PRECISION);
        boolean evenBit = true;
        int bit = 0;
        int index = 0;
        while (geoHash.length() < PRECISION) {
            // Even bits split the longitude range, odd bits the latitude range.
            double[] range = evenBit ? lngRange : latRange;
            double value = evenBit ? lng : lat;
            double middle = (range[0] + range[1]) / 2;
            index <<= 1;
            if (value >= middle) {
                index |= 1;
                range[0] = middle;
            } else {
                range[1] = middle;
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                geoHash.append(BASE_32[index]);
                bit = 0;
                index = 0;
            }
        }
        return geoHash.toString();
    }
}
