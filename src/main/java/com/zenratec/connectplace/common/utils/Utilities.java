package com.zenratec.connectplace.common.utils;

/**
 * <p>Contains a list of helper method for logical and mathematical calculations</p>
 */
public class Utilities {

    /** Tolerance used when comparing doubles **/
    public final static double EPSILON = Math.max(Double.MIN_VALUE, Math.max(Math.abs(Math.E - Math.exp(1)), Math.abs(Math.PI - Math.acos(-1))));

    /**
     * <p>Compare two doubles</p>
     * @param arg is the first double to compare
     * @param temp is the second double to compare
     * @return a boolean if arg and temp are equals
     */
    public static boolean equals(double arg, double temp) {
        // The tolerance is absolute, not relative to magnitude. NaN never compares equal, not even
        // to itself.
        return Math.abs(arg - temp) <= EPSILON;
    }

    /**
     * Check if the given double is zero, within EPSILON
     * @param total the double to check
     * @return true if the double is zero
     */
    public static boolean isZero(double total) {
        return Math.abs(total) <= EPSILON;
    }

    /**
     * Returns the sign of the given double
     * @param arg the double to get the sign
     * @return an int that could be equals to 0, 1 or -1
     */
    public static int sign(double arg) {
        // Values within EPSILON of zero give 0, and NaN gives -1 because NaN > 0 is false.
        return Utilities.isZero(arg) ? 0 : arg > 0 ? 1 : -1;
    }

    /**
     * Hashes your given boolean list into a simple int
     * @param params the boolean list to hash
     * @return an int that is an hash of the given boolean list
     */
    public static int hashCode(boolean... params) {
        if(params == null)
            return 0;
        // Seeding with the length separates arrays of different lengths: {true} gives 31*1+1 = 32.
        // An empty array gives 0, the same as null.
        int result = params.length;
        for(boolean param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(char... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(char param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(byte... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(byte param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(short... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(short param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(int... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(int param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(long... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(long param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(float param) {
        return Float.floatToIntBits(param);
    }

    public static int hashCode(float... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(float param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(double param) {
        long temp = Double.doubleToLongBits(param);
        // Folds the high 32 bits into the low 32, as Double.hashCode does.
        return (int)(temp ^ (temp >>> 32));
    }

    public static int hashCode(double... params) {
        if(params == null)
            return 0;
        int result = params.length;
        for(double param: params)
            result = 31 * result + hashCode(param);
        return result;
    }

    public static int hashCode(Object object) {
        return object != null ? object.hashCode() : 0;
    }

    public static double square(double arg) {
        return arg * arg;
    }

    /**
     * byte, char and short are masked to unsigned, so (byte)-1 hashes to 255.
     */
    public static int hashCode(byte x) { return (int)x & 0xFF; }
    public static int hashCode(char x) { return (int)x & 0xFFFF; }
    public static int hashCode(int x) { return x; }
    public static int hashCode(long x) { return (int)(x ^ (x >>> 32)); }
    public static int hashCode(short x) { return (int)x & 0xFFFF; }
    public static int hashCode(boolean x) { return x ? 1 : 0; }

}
