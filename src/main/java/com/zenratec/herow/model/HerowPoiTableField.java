/*
 * Holds one POI field (its name, type and display order) together with the Poi table column
 * derived from it. generateNameInTable must be called with the field's category before toString
 * returns a column or the parcel carries one. The object moves between Android components as a
 * Parcelable, and it writes and reads its four values in the same order.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POI field listed by the fields management. Once generateNameInTable has run, toString gives
 * its column in the Poi table.
 */
public class HerowPoiTableField implements Parcelable {

	private String name;
	private String type;
	private int order;
	private String nameInTable;

	public HerowPoiTableField() {
	}

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public int getOrder() {
		return this.order;
	}

	/**
	 * Overwrites any earlier column name. For example, category "Shop" and name "Opening hours"
	 * give "shop_opening_hours". A null name gives "shop_null".
	 */
	public void generateNameInTable(final String category) {
		this.nameInTable = HerowPoiTableCreatorSimple.cleanColumnName(category, this.name);
	}

	/**
	 * The column name, null before generateNameInTable.
	 */
	@Override
	public String toString() {
		return this.nameInTable;
	}

	//-------------------------------------------------------------
	//------parcelable
	//-------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.name);
		dest.writeString(this.type);
		dest.writeInt(this.order);
		dest.writeString(this.nameInTable);
	}

	/**
	 * Reads name, type, order and nameInTable in the order writeToParcel writes them. Changing one
	 * side alone shifts every value after the change.
	 */
	protected HerowPoiTableField(final Parcel in) {
		this.name = in.readString();
		this.type = in.readString();
		this.order = in.readInt();
		this.nameInTable = in.readString();
	}

	public static final Parcelable.Creator<HerowPoiTableField> CREATOR = new Parcelable.Creator<HerowPoiTableField>() {
		@Override
		public HerowPoiTableField createFromParcel(final Parcel source) {
			return new HerowPoiTableField(source);
		}

		@Override
		public HerowPoiTableField[] newArray(final int size) {
			return new HerowPoiTableField[size];
		}
	};
}
