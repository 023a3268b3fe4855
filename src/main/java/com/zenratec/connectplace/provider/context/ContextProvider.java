package com.zenratec.connectplace.provider.context;

import com.zenratec.connectplace.common.utils.dataholder.DataHolderUpdater;
import com.zenratec.connectplace.provider.context.model.ContextListener;

/**
 * Source of a context (e.g. motion), which it saves and loads through a DataHolder and hands to
 * its listeners.
 *
 * @param <T> the type of context
 */
public interface ContextProvider<T> extends DataHolderUpdater {

    void start();

    void stop();

    boolean isEnabled();

    /**
     * @return the last known context, may be null
     */
    T getLastContext();

    void registerContextListener(ContextListener<T> contextListener);
}
