/*
 * Base model holding an identifier, a company, creation and modification times and a deleted flag.
 * Subclasses extend its Parcelable support by calling super first and then appending their own
 * fields. The write order id, modifiedDate, createdDate, deleted, company must match the Parcel
 * constructor exactly.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HerowEntity implements Parcelable {

	protected String id;
	protected long   modifiedDate;
	protected long   createdDate;
	protected boolean deleted;
	protected String  company;

	/**
	 * Starts id and company as non-null strings, whereas the id constructor leaves company null.
	 */
	protected HerowEntity() {
		this.id = "";
		this.company = "";
	}

	public HerowEntity(final String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public long getModifiedDate() {
		return this.modifiedDate;
	}

	public long getCreatedDate() {
		return this.createdDate;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public String getCompany() {
		return this.company;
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
		dest.writeString(this.id);
		dest.writeLong(this.modifiedDate);
		dest.writeLong(this.createdDate);
		dest.writeByte(this.deleted ? (byte)1 : (byte)0);
		dest.writeString(this.company);
	}

	protected HerowEntity(final Parcel in) {
		this.id = in.readString();
		this.modifiedDate = in.readLong();
		this.createdDate = in.readLong();
		this.deleted = in.readByte() != 0;
		this.company = in.readString();
	}

}
