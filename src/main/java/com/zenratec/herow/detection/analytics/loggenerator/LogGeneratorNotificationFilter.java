/*
 * Turns notification filter decisions into analytics logs. Each create or delete callback becomes
 * a HerowLogNotificationFilter carrying the identifier, the notification and the subtype fixed at
 * construction, and is queued with the analytics manager. Unlike the display and redirect
 * generators, it never calls pushLogsNow, so these logs wait for the next push.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilterListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.analytics.model.HerowLogDataNotificationFilter;
import com.zenratec.herow.detection.analytics.model.HerowLogNotificationFilter;

public class LogGeneratorNotificationFilter  implements NotificationFilterListener {
    private final AnalyticsManager analyticsManager;
    /**
     * Fixed when the instance is built and stamped on every log it produces, so one instance
     * serves one subtype.
     */
    private final HerowLogData.SUB_TYPE subType;

    public LogGeneratorNotificationFilter(AnalyticsManager analyticsManager, HerowLogData.SUB_TYPE subType) {
        this.analyticsManager = analyticsManager;
        this.subType = subType;
    }

    @Override
    public void filterCreateNewNotification(String identifier, PlaceNotification placeNotification) {
        HerowLogNotificationFilter herowLogNotificationFilter = new HerowLogNotificationFilter(
                subType,
                identifier,
                HerowLogDataNotificationFilter.Type.CREATE,
                placeNotification);

        analyticsManager.sendLog(herowLogNotificationFilter);
    }

    @Override
    public void filterDeleteCurrentNotification(String identifier, PlaceNotification placeNotification) {
        HerowLogNotificationFilter herowLogNotificationFilter = new HerowLogNotificationFilter(
                subType,
                identifier,
                HerowLogDataNotificationFilter.Type.DELETE, placeNotification);

        // Identical to the create path except that the log is marked DELETE.
        analyticsManager.sendLog(herowLogNotificationFilter);
    }
}
