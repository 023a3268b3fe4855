/*
 * Holds the two timestamps shared by context snapshots and carries them across Android parcels.
 * The public constructor sets both timestamps to the current time. Subclasses go through the
 * parcel constructor and writeToParcel via super, so these two longs come first in the stream.
 */
package com.zenratec.connectplace.provider.context.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseContext implements Parcelable {

	/**
	 * Milliseconds since the epoch; after construction, only updateLastUpdate or unparceling
	 * changes it.
	 */
	private long lastUpdate;
	private long startingDate;

	public BaseContext() {
		this.lastUpdate = System.currentTimeMillis();
		this.startingDate = System.currentTimeMillis();
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public long getStartingDate() {
		return startingDate;
	}

	public void updateLastUpdate() {
		this.lastUpdate = System.currentTimeMillis();
	}

	public void changeStartingDate(final long currentTimeMillis) {
		startingDate = currentTimeMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Write order must match the read order in the parcel constructor: lastUpdate, then
		// startingDate.
		dest.writeLong(this.lastUpdate);
		dest.writeLong(this.startingDate);
	}

	protected BaseContext(final Parcel in) {
		this.lastUpdate = in.readLong();
		this.startingDate = in.readLong();
	}

	public static final Creator<BaseContext> CREATOR = new Creator<BaseContext>() {
		@Override
		public BaseContext createFromParcel(final Parcel source) {
			return new BaseContext(source);
		}

		@Override
		public BaseContext[] newArray(final int size) {
			return new BaseContext[size];
		}
	};

}
