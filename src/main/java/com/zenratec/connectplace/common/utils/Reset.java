package com.zenratec.connectplace.common.utils;

/**
 * {@hide}
 **/
public interface Reset {

    /**
     * Forgets the state kept so far, as after a fresh install.
     */
    void reset();
}
