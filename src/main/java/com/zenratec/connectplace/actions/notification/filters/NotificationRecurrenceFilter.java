/*
 * Allows a notification to be created only while its campaign has an interval that covers the
 * current clock time. Deletion is always allowed, and every lifecycle, persistence and parameter
 * call does nothing, so the filter keeps no state between calls.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.Interval;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

import java.util.List;

public class NotificationRecurrenceFilter implements NotificationFilter<DataHolder> {

    public static final String FILTER_NAME = "NotificationRecurrenceFilter";

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        // Without a campaign the notification is always refused, so only campaign-backed
        // notifications can pass this filter.
        if (placeNotification.getCampaign() == null) {
            Logger.d(TAG, "NotificationRecurrenceFilter creation status: false because no Campaign");
            return false;
        }
        List<Interval> intervals = placeNotification.getCampaign().getIntervals();
        Logger.d(TAG, "intervals: " + intervals);
        // The time is read once, so every interval is compared with the same instant.
        long currentTime = Clock.getCurrentTime();
        // The intervals list must be non-null. An empty list finds no match, so the method falls
        // through and returns false.
        for (Interval interval : intervals) {
            // An end of 0 marks an interval with no end, and such an interval matches whatever its
            // start is. Otherwise both bounds are inclusive. Example: start 100 and end 200 match
            // at time 150 and at time 200 but not at time 201, while start 500 with end 0 also
            // matches at time 150.
            if (interval.getEnd() == 0 || (currentTime >= interval.getStart() && currentTime <= interval.getEnd())) {
                Logger.d(TAG, "NotificationRecurrenceFilter creation status: true because good interval for now: " + currentTime + " " + interval.toString());
                return true;
            }
        }
        Logger.d(TAG, "NotificationRecurrenceFilter creation status: false because  no good interval for now: " + currentTime + " " + intervals.toString());
        return false;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification notification) {
        return true;
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean currentNotification) {

    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void updateParameters(Object params) {

    }

    @Override
    public void load(DataHolder holder) {

    }

    @Override
    public void save(DataHolder holder) {

    }

}
