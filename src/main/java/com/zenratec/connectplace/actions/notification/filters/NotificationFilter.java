/*
 * Contract for one step in the notification decision. Each filter votes on whether a notification
 * may be created or the current one deleted, is told afterwards what actually happened, reacts to
 * the app moving to foreground or background, and stores its state in a holder of the given type.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.dataholder.GenericHolder;

public interface NotificationFilter<Holder extends GenericHolder> extends ParameterUpdater<Object>, Reset {

    String TAG = "NotificationFilter";

    /**
     * NotificationFilterChain uses this name as the key in its stock map and matches it against
     * the filter names sent in parameter updates.
     */
    String getName();

    /**
     * Returning false vetoes creation; NotificationFilterChain stops at the first filter that does
     * this.
     */
    boolean createNewNotification(PlaceNotification placeNotification);

    boolean deleteCurrentNotification(PlaceNotification notification);

    void onForeground();

    void onBackground();

    /**
     * currentNotification tells the filter whether the notification is the one now being shown;
     * the filters shown here update their tracked place id only when it is true.
     */
    void onNotificationCreated(PlaceNotification placeNotification, boolean currentNotification);

    void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification);

    void load(Holder holder);

    void save(Holder holder);
}
