/*
 * Wraps a Poi map of categorised fields together with a list of access strings, and adds typed
 * readers and Android parcelling on top of the shared HerowEntity fields. Every field reader
 * delegates to the Poi held in newCategories. That object therefore has to be set before any
 * reader is called, either by the Parcel constructor or by setNewCategories. Parcelling writes the
 * base entity fields first, then the Poi as a Serializable, then the access list, and the Parcel
 * constructor reads them back in that same order.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class FullPoi extends HerowEntity implements Parcelable {
	private Poi newCategories;

	private ArrayList<String> accesses;


	public FullPoi() {
	}

	protected FullPoi(final Parcel in) {
		super(in);
		this.newCategories = (Poi) in.readSerializable();
		this.accesses = in.createStringArrayList();
	}

	@SuppressWarnings("unused")
	public static final Creator<FullPoi> CREATOR = new Creator<FullPoi>() {
		@Override
		public FullPoi createFromParcel(final Parcel source) {
			return new FullPoi(source);
		}

		@Override
		public FullPoi[] newArray(final int size) {
			return new FullPoi[size];
		}
	};

	public Poi getNewCategories() {
		return this.newCategories;
	}

	public void setNewCategories(final Poi newCategories) {
		this.newCategories = newCategories;
	}

	public String getValue(final String categorie, final String field) {
		return this.newCategories.getValue(categorie, field);
	}

	/**
	 * Empty or missing values give false. Otherwise Boolean.valueOf returns true only for "true"
	 * in any letter case, so "yes" or "1" give false.
	 */
	public boolean getBoolean(final String categorie, final String key) {
		final String value = this.newCategories.getValue(categorie, key);
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return Boolean.valueOf(value);
	}

	/**
	 * Empty or missing values give 0. Any other text must parse as a double, so "12.5" gives 12.5,
	 * while non-numeric text makes Double.valueOf throw NumberFormatException.
	 */
	public double getDouble(final String categorie, final String key) {
		final String value = this.newCategories.getValue(categorie, key);
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		return Double.valueOf(value);
	}

	public String getMultimediaFile(final String categorie, final String field) {
		return this.newCategories.getValue(categorie, field);
	}

	public boolean isEmpty(final String categorie, final String field) {
		return TextUtils.isEmpty(this.newCategories.getValue(categorie, field));
	}

	/**
	 * Reads field "Nom" of category "Name", so an absent name comes back from Poi as an empty
	 * string.
	 */
	public String getName() {
		return getValue("Name", "Nom");
	}

	public String getAddress() {
		return this.newCategories.getAddress();
	}

	public double getLatitude() {
		return this.newCategories.getLatitude();
	}

	public double getLongitude() {
		return this.newCategories.getLongitude();
	}

	public boolean containsKey(final Object key) {
		return this.newCategories.containsKey(key);
	}

	public boolean containsValue(final Object value) {
		return this.newCategories.containsValue(value);
	}




	public ArrayList<String> getAccesses() {
		return this.accesses;
	}

	public void setAccesses(final ArrayList<String> accesses) {
		this.accesses = accesses;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "FullPoi [ newCategories=" + this.newCategories + ", accesses=" + this.accesses + ", id=\'" + this.id + "\'" +
               ", modifiedDate=" + this.modifiedDate + ", deleted=" + this.deleted + " ]";
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(this.newCategories);
		dest.writeStringList(this.accesses);
	}

}
