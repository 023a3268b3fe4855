package com.zenratec.connectplace.provider;

/**
 * A resolver that tells {@link ResolverListener}s about its resolutions.
 */
public interface ResolverListenerRegister {

    void registerResolverListener(ResolverListener resolverListener);

    void unregisterResolverInfo(ResolverListener resolverListener);

    /**
     * Unregisters every listener.
     */
    void clear();
}
