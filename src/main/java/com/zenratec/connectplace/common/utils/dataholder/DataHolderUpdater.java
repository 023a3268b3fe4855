/*
 * Callback pair handed a DataHolder to load state from or save into.
 */
package com.zenratec.connectplace.common.utils.dataholder;

public interface DataHolderUpdater {

	void load(DataHolder sdcardHolder);

	void save(DataHolder dataHolder);

}
