/*
 * Combines many filters into one by running each of them in order and letting any one of them veto
 * creation or deletion. It keeps three collections: defaultList holds filters that are always
 * active, filtersStock maps each known filter name to its instance, and activeList is the list
 * that the decision and lifecycle loops actually walk. updateParameters rebuilds activeList from
 * defaultList plus the stock filters named in the update, then swaps in the new list. load reaches
 * every stock and default filter, while save and reset reach only the active ones.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.updater.NotificationFilterUpdater;
import com.zenratec.connectplace.actions.notification.updater.NotificationManagerUpdater;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.GenericHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationFilterChain<Holder extends GenericHolder> implements NotificationFilter<Holder> {

    private static final String TAG = "NotificationFilterChain";
    private static final String FILTER_NAME = "strategyChain";

    /**
     * Copy-on-write lists let loops run while updateParameters builds a new activeList and swaps
     * it in. A loop already running keeps seeing the old snapshot.
     */
    private final List<NotificationFilter<Holder>> defaultList = new CopyOnWriteArrayList<>();
    /**
     * Marked volatile so that a thread looping over the list sees the list swapped in by
     * updateParameters without needing a lock.
     */
    private volatile List<NotificationFilter<Holder>> activeList = new CopyOnWriteArrayList<>();
    /**
     * Plain HashMap keyed by filter name; registering a second filter under a name already in the
     * map replaces the first one.
     */
    private final Map<String, NotificationFilter<Holder>> filtersStock = new HashMap<>();

    /**
     * Optional; when it is null, a veto is only logged.
     */
    private NotificationFilterListener notificationFilterListener;

    /**
     * Makes the filter active at once and keeps it in every later rebuild, and also adds it to the
     * stock, so load reaches it through both collections.
     */
    public void registerDefaultFilter(NotificationFilter newFilter) {
        defaultList.add(newFilter);
        activeList.add(newFilter);
        filtersStock.put(newFilter.getName(), newFilter);
    }

    public void setNotificationFilterListener(NotificationFilterListener notificationFilterListener) {
        this.notificationFilterListener = notificationFilterListener;
    }

    public void clearNotificationFilterListner() {
        this.notificationFilterListener = null;
    }

    /**
     * Adds the filter to the stock only, so it becomes active only after an updateParameters call
     * that names it.
     */
    public void registerNotificationFilter(NotificationFilter<Holder> strategy) {
        if (filtersStock != null) {
            filtersStock.put(strategy.getName(), strategy);
            Logger.d(TAG, "registerNotificationFilter: " + strategy.getName());
        }
    }

    /**
     * Adds the filter to defaultList only, so it is neither in the stock nor active until the next
     * updateParameters rebuild.
     */
    public void addNotificationFilter(NotificationFilter<Holder> strategy) {
        if (defaultList != null) {
            defaultList.add(strategy);
            Logger.d(TAG, "addNotificationFilter: " + strategy.getName());
        }
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        // Filters are consulted in list order, and filters after the first one that vetoes are
        // never called for this notification; with an empty list the method returns true.
        for (NotificationFilter<Holder> filter : activeList) {
            if (!filter.createNewNotification(placeNotification)) {
                Logger.d(TAG, "Can't createNewNotification, because of : %s, for the following PlaceNotification: %s", filter.getName(), placeNotification);
                if (notificationFilterListener != null) {
                    notificationFilterListener.filterCreateNewNotification(filter.getName(), placeNotification);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification notification) {
        // Runs the same first-veto-wins loop as creation; the listener is told which filter
        // blocked the deletion.
        for (NotificationFilter<Holder> filter : activeList) {
            if (!filter.deleteCurrentNotification(notification)) {
                Logger.d(TAG, "Can't deleteCurrentNotification, because of : %s, for the following PlaceNotification: %s", filter.getName(), notification);
                if (notificationFilterListener != null) {
                   notificationFilterListener.filterDeleteCurrentNotification(filter.getName(), notification);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean currentNotification) {
        // These notifications go to every active filter, with no filter able to stop the others
        // from receiving them.
        for (NotificationFilter<Holder> filter : activeList) {
            filter.onNotificationCreated(placeNotification, currentNotification);
        }
    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification) {
        for (NotificationFilter<Holder> filter : activeList) {
            filter.onNotificationDeleted(placeNotification, currentNotification);
        }
    }

    @Override
    public void onForeground() {
        for (NotificationFilter<Holder> filter : activeList) {
            filter.onForeground();
        }
    }

    @Override
    public void onBackground() {
        for (NotificationFilter<Holder> filter : activeList) {
            filter.onBackground();
        }
    }

    @Override
    public void load(Holder holder) {
        // The stock is loaded first and defaultList second, so a filter held in both collections
        // gets load called twice, and the defaultList call runs last.
        for (NotificationFilter<Holder> filter : filtersStock.values()) {
            filter.load(holder);
        }

        for (NotificationFilter<Holder> filter : defaultList) {
            filter.load(holder);
        }
    }

    @Override
    public void save(Holder holder) {
        // Only active filters persist their state; a stock filter that has since been dropped from
        // activeList is neither saved nor reset.
        for (NotificationFilter<Holder> filter : activeList) {
            filter.save(holder);
        }
    }

    @Override
    public void reset() {
        for (NotificationFilter<Holder> filter : activeList) {
            filter.reset();
        }
    }

    @Override
    public void updateParameters(Object params) {
        // params must be a NotificationManagerUpdater; any other type fails here with a
        // ClassCastException before activeList is changed.
        List<NotificationFilterUpdater> notificationsFilter = ((NotificationManagerUpdater) params).getListOfNotificationsFilterUpdater();
        // The new list is built separately and assigned in one step, so loops running at the same
        // time never see a half-built list.
        List<NotificationFilter<Holder>> rebuilt = new CopyOnWriteArrayList<>(defaultList);

        // With no updater list the active list falls back to the defaults alone. Example: defaults
        // [A], stock {A, B, C}, and updater names [C, X] give an active list of [A, C], while X is
        // logged and skipped.
        if (notificationsFilter != null) {
            for (NotificationFilterUpdater filterUpdater : notificationsFilter) {
                NotificationFilter strategy = filtersStock.get(filterUpdater.getFilterName());
                tryToAddToActiveList(rebuilt, filterUpdater, strategy);
            }
        }
        activeList = rebuilt;
    }

    /**
     * The parameters are applied to the shared stock instance itself, so they stay in effect on
     * that filter in every later rebuild. When the same name appears twice in an update, the
     * filter is added twice.
     */
    void tryToAddToActiveList(List<NotificationFilter<Holder>> target, NotificationFilterUpdater updater, NotificationFilter newFilter) {
        if (newFilter != null) {
            if (updater.getFilterParameters() != null) {
                newFilter.updateParameters(updater.getFilterParameters());
            }
            target.add(newFilter);
        } else {
            Logger.w(TAG, "can't add filter named: ", updater.getFilterName());
        }
    }

    /**
     * Returns the live list and map rather than copies, for use by code in the same package.
     */
    List<NotificationFilter<Holder>> getActiveList() {
        return activeList;
    }

    Map<String, NotificationFilter<Holder>> getFiltersStock() {
        return filtersStock;
    }
}
