/*
 * Generic callback that receives a new parameters object of a caller-chosen type.
 */
package com.zenratec.connectplace.common.utils;

/**
 * {@hide}
 **/
public interface ParameterUpdater<Parameters>{

	void updateParameters(Parameters p);

}
