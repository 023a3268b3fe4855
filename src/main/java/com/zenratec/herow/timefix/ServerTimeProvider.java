/*
 * Keeps an offset (delta) between server time and the device clock, so currentTimeMillis can
 * return time aligned with the server, and stores it through DataHolder so it survives restarts.
 * updateDelta sets the offset from a server date. updateDeltaWhenPhoneTimeChanged shifts the
 * offset after the device clock is changed. Both then record the device wall time, elapsed
 * realtime and latest server time through saveKeyDate. referenceTime is the newest server time
 * accepted; it is a lower bound both for incoming server dates and for the time returned.
 */
package com.zenratec.herow.timefix;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTimeProvider {
    protected static final String PREVIOUS_DATE_KEY = "com.zenratec.herow.timefix.previousDate";
    protected static final String PREVIOUS_UPTIME_KEY = "com.zenratec.herow.timefix.previousUptime";
    protected static final String PREVIOUS_REFERENCE_TIME_KEY = "com.zenratec.herow.timefix.referenceTime";

    private static final String TAG = "ServerTimeProvider";

    private DataHolder dataHolder;
    private long delta = 0;
    /**
     * Latest accepted server time in epoch milliseconds; server dates older than this are ignored.
     */
    private long referenceTime = 0;

    public ServerTimeProvider(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        init();
    }

    private void init() {
        referenceTime = dataHolder.getLong(PREVIOUS_REFERENCE_TIME_KEY);
        long previousDate = dataHolder.getLong(PREVIOUS_DATE_KEY);
        // saveKeyDate stores both values together right after a server update, so their difference
        // restores the offset: saved server time 1,000,500 with device time 1,000,000 gives delta
        // 500.
        delta = referenceTime - previousDate;
    }

    long getReferenceTime(){
        return referenceTime;
    }

    public void saveKeyDate() {
        dataHolder.putLong(ServerTimeProvider.PREVIOUS_DATE_KEY, System.currentTimeMillis());
        dataHolder.putLong(ServerTimeProvider.PREVIOUS_UPTIME_KEY, SystemClock.elapsedRealtime());
        dataHolder.putLong(ServerTimeProvider.PREVIOUS_REFERENCE_TIME_KEY, referenceTime);
        dataHolder.apply();
    }

    public void updateDeltaWhenPhoneTimeChanged() {
        long previousDate = dataHolder.getLong(PREVIOUS_DATE_KEY, 0);
        Log.d(TAG, "previousDate: " + previousDate);
        if (previousDate == 0) {
            return;
        }
        long previousUptime = dataHolder.getLong(PREVIOUS_UPTIME_KEY, 0);
        long currentUptime = SystemClock.elapsedRealtime();
        long diffUptime = currentUptime - previousUptime;
        Log.d(TAG, "oldDelta: " + delta);
        // Device time the clock would show now had it not been changed, rebuilt from the saved
        // wall time plus the monotonic uptime elapsed since the save.
        long oldDate = previousDate + diffUptime;
        Log.d(TAG, "oldDate: " + oldDate);
        long newDate = System.currentTimeMillis();
        Log.d(TAG, "newDate: " + newDate);
        // The offset absorbs the clock jump: if oldDate is 1,002,000 and the clock was moved to
        // 1,062,000, delta drops by 60,000, so the corrected time stays the same.
        long newDelta = delta + oldDate - newDate;
        Log.d(TAG, "newDelta: " + newDelta);
        delta = newDelta;
        referenceTime = newDate + newDelta;
        saveKeyDate();
    }

    public long getDelta() {
        return delta;
    }

    public void updateDelta(String value) throws ParseException {
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "serverDate is empty - no update");
            return;
        }

        Date date = null;
        // The Z in this pattern reads a numeric zone offset such as +0100; a string that does not
        // match makes parse throw ParseException to the caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        date = simpleDateFormat.parse(value);

        updateDelta(date);
    }

    public void updateDelta(Date serverDate) {
        Log.d(TAG, "serverDate: " + serverDate);
        long serverDateMs = serverDate.getTime();

        // Keeps server-derived time monotonic, so an older date arriving out of order cannot roll
        // the offset back.
        if (serverDateMs < referenceTime){
            Log.d(TAG, "new date is older than the last reference date - delta is not updated");
            return;
        }

        referenceTime = serverDateMs;
        delta = serverDate.getTime() - System.currentTimeMillis();
        saveKeyDate();
    }

    /**
     * Get current time stamp from absolute time
     *
     * @return time stamp value in milliseconds of UNIX time
     **/
    public long currentTimeMillis() {
        long newTime = System.currentTimeMillis() + delta;
        // If the corrected time falls below the last accepted server time, the raw device clock is
        // returned instead.
        if (newTime < referenceTime){
            newTime = System.currentTimeMillis();
        }
        return newTime;
    }
}
