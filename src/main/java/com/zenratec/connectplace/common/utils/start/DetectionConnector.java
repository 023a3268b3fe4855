package com.zenratec.connectplace.common.utils.start;

/**
 * {@hide}
 **/
public interface DetectionConnector {

    /**
     * @return true if the detection could start
     */
    boolean start();
}
