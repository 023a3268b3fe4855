package com.zenratec.connectplace.provider;

/**
 * Limits the calls to a provider after errors.
 */
public interface ProviderCallErrorLimiter {

    /**
     * @return the time in ms to wait before the provider may be called again; zero or negative
     * means it may be called now
     */
    long getWaitingTime();

    void addSuccess();

    void addError();
}
