/*
 * Represents a campaign's notification window. isTimeToNotify answers whether Clock's current time
 * lies inside it. The Parcelable methods write and read the same four longs in a fixed order, so
 * the window can pass through an Android Parcel.
 */
package com.zenratec.herow.cache.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.actions.model.Interval;
import com.zenratec.connectplace.common.utils.Clock;

import java.util.Date;

/**
 * Time window in milliseconds, compared against Clock rather than the system time. The bounds are
 * also kept as Date objects.
 */
public class CampaignInterval implements Interval, Parcelable {

    private final long start;
    private final long end;
    private final Date startDate;
    private final Date endDate;

    public CampaignInterval(long start, long end) {
        this.start = start;
        this.end = end;
        this.startDate = new Date(start);
        this.endDate = new Date(end);
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }


    /**
     * Inclusive at both ends: with start=1000 and end=2000, the times 1000 and 2000 match, while
     * 999 and 2001 do not. When end is 0, start is never looked at, so a future start still
     * matches.
     */
    public boolean isTimeToNotify() {
        // An end time of 0 means the interval has no end limit
        if (end == 0) {
            return true;
        }
        boolean match = true;
        Date currentDate = new Date(Clock.getCurrentTime());
        if (currentDate.getTime() < start) {
            match = false;
        } else if (currentDate.getTime() > end) {
            match = false;
        }
        return match;
    }

    @Override
    public String toString() {
        return "CampaignInterval [ start=" + start + ", end=" + end + "]";
    }


    public static final Parcelable.Creator<CampaignInterval> CREATOR
            = new Parcelable.Creator<CampaignInterval>() {
        public CampaignInterval createFromParcel(Parcel in) {
            return new CampaignInterval(in);
        }

        public CampaignInterval[] newArray(int size) {
            return new CampaignInterval[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads these four longs back in exactly this order; a null
        // Date is written as -1.
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
    }

    private CampaignInterval(Parcel parcel) {
        start = parcel.readLong();
        end = parcel.readLong();
        long tmpStart = parcel.readLong();
        // -1 is the null marker that writeToParcel emits, so it always decodes to a null Date
        // rather than to a Date at -1 ms.
        startDate = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpEnd = parcel.readLong();
        endDate = tmpEnd == -1 ? null : new Date(tmpEnd);
    }

}
