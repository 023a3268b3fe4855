/*
 * Immutable pair of a POI category and a field name, set once by the constructor and only read
 * afterwards.
 */
package com.zenratec.herow.model;

/**
 * Names the POI category and field whose value groups the notifications (HerowInitializer.initGroup).
 */
public class HerowGroupConfiguration {

	private final String category;
	private final String fieldName;

	/**
	 * Neither value is checked, so a null is kept as given and shows as 'null' in toString.
	 */
	public HerowGroupConfiguration(final String category, final String fieldName) {
		this.category = category;
		this.fieldName = fieldName;
	}

	public String getCategory() {
		return this.category;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	@Override
	public String toString() {
		return "HerowGroupConfiguration [ category='" + this.category + "', fieldName='" + this.fieldName + "' ]";
	}
}
