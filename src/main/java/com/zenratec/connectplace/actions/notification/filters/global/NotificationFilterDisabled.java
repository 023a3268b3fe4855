package com.zenratec.connectplace.actions.notification.filters.global;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.dataholder.GenericHolder;
import com.google.gson.JsonObject;

/**
 * {@link NotificationFilter} used to disable notifications
 * <p/>
 */
public class NotificationFilterDisabled<Holder extends GenericHolder> implements NotificationFilter<Holder> {
    public static final String FILTER_NAME = "disableNotification";

    // isDisabled is true when the user doesn't want to see any notifications
    private boolean isDisabled;

    /**
     * Default constructor, by default notifications are disabled
     */
    public NotificationFilterDisabled() {
        // The no-argument constructor starts disabled, while reset enables. The two defaults are
        // opposite.
        this(true);
    }

    /**
     * Constructor which knows if notifications are disabled
     *
     * @param isDisabled will be true if we disabled the notifications
     */
    public NotificationFilterDisabled(final boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification currentNotification) {
        // This filter never keeps an existing notification. It only gates creation.
        return true;
    }

    @Override
    public boolean createNewNotification(final PlaceNotification incomingNotification) {
        return !isDisabled;
    }

    @Override
    public void onNotificationCreated(final PlaceNotification createdNotification, final boolean success) {
        // Nothing to do locally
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
        // Nothing to do locally
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public void reset() {
        isDisabled = false;
    }

    boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(final boolean disabled) {
        isDisabled = disabled;
    }

    /**
     * Update filter parameters
     *
     * @param params JsonObject holding the {@code isDisabled} boolean
     */
    @Override
    public void updateParameters(final Object params) {
        JsonObject jsonObject = (JsonObject) params;
        if (jsonObject != null && jsonObject.size() > 0) {
            // A non-empty object must hold isDisabled, because Gson's get returns null for a
            // missing key.
            isDisabled = jsonObject.get("isDisabled").getAsBoolean();
        }
    }

    /**
     * load and save leave isDisabled untouched. Its value comes only from the constructor, the
     * setter, updateParameters or reset.
     */
    @Override
    public void load(final Holder holder) {
        // Nothing to do for the moment
    }

    @Override
    public void save(final Holder holder) {
        // Nothing to do for the moment
    }
}
