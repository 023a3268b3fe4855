package com.zenratec.connectplace.provider.context.model;

import com.zenratec.connectplace.provider.context.ContextProvider;

/**
 * Listener of the context updates of a {@link ContextProvider}.
 *
 * @param <T> the type of context
 */
public interface ContextListener<T> {

    void onContextUpdate(ContextProvider<T> provider, T context);
}
