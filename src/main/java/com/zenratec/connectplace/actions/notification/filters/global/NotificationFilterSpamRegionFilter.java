package com.zenratec.connectplace.actions.notification.filters.global;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.google.gson.JsonObject;

/**
 * <p>
 * This filter is used to avoid notifying again for the group that was last notified.
 * </p>
 */
public class NotificationFilterSpamRegionFilter implements NotificationFilter<DataHolder> {

    public static final String PARAM_GROUP = "group";
    public static final String FILTER_NAME = "spamRegionFilter";

    private String group;

    /**
     * Default constructor
     */
    public NotificationFilterSpamRegionFilter() {
        group = "";
    }

    /**
     * Constructor which knows the group
     *
     * @param group of the filter
     */
    public NotificationFilterSpamRegionFilter(final String group) {
        this.group = group;
    }

    /**
     * Function which tells if the filter must perform some actions
     *
     * @param notification that we would like to notify
     * @return false if the notification's group is the one already notified, true otherwise
     */
    boolean doAction(final PlaceNotification notification) {
        // A null notification or a null group always passes. Otherwise a notification is blocked
        // only when its group equals the recorded one.
        return notification == null || group == null || !group.equals(notification.getGroup());
    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification currentNotification) {
        // When deletion is allowed the group is cleared, so the next notification passes whatever
        // its group. A notification of the recorded group is kept, and the group stays recorded.
        boolean doAction = doAction(currentNotification);
        if (doAction) {
            group = null;
        }
        return doAction;
    }

    @Override
    public boolean createNewNotification(final PlaceNotification incomingNotification) {
        return doAction(incomingNotification);
    }

    @Override
    public void onNotificationCreated(final PlaceNotification createdNotification, final boolean success) {
        // The group is recorded even when creation failed. createdNotification must not be null.
        group = createdNotification.getGroup();
    }

    @Override
    public void onNotificationDeleted(final PlaceNotification deletedNotification, final boolean success) {
        // Nothing to do locally
    }

    @Override
    public void onBackground() {
        // Nothing to do locally
    }

    @Override
    public void onForeground() {
        // Returning to foreground forgets the group, so the same group can notify again.
        group = null;
    }

    @Override
    public void reset() {
        group = null;
    }

    /**
     * Update filter parameters
     *
     * @param params JsonObject holding the {@code group} string
     */
    @Override
    public void updateParameters(final Object params) {
        JsonObject jsonObject = (JsonObject) params;
        if (jsonObject != null && jsonObject.size() > 0) {
            // A non-empty object must hold group, because Gson's get returns null for a missing
            // key.
            group = jsonObject.get(PARAM_GROUP).getAsString();
        }
    }

    String getGroup() {
        return group;
    }

    void setGroup(final String group) {
        this.group = group;
    }

    @Override
    public void load(final DataHolder holder) {
        // Nothing to do for the moment
    }

    @Override
    public void save(final DataHolder holder) {
        // Nothing to do for the moment
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }
}
