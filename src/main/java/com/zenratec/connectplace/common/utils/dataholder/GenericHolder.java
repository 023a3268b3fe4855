package com.zenratec.connectplace.common.utils.dataholder;

/**
 * A store whose pending changes are written by apply() and whose content clear() removes.
 */
public interface GenericHolder {

	void apply();

	void clear();

}
