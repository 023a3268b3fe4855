package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.model.sdk.Location;
import com.zenratec.herow.model.sdk.Technology;

import java.util.ArrayList;
import java.util.List;

/**
 * A physical access to a POI (a zone, a beacon...), with the technologies that detect it and the
 * url a visitor is redirected to. Filled by Gson from the "access" of a content.
 */
public class Access extends HerowEntity implements Parcelable {

	private String name;

	private String redirectUrl;

	private Location location;

	private List<Technology> technologies;

	public Access() {
		this.technologies = new ArrayList<>();
	}

	/**
	 * The address and coordinates are kept in one Location, longitude first.
	 */
	public Access(final String id, final String name, final String redirectUrl, final String address, final double lat,
			final double lng, final List<Technology> technologies) {
		super(id);
		this.name = name;
		this.redirectUrl = redirectUrl;
		this.location = new Location(lat, lng, address);
		this.technologies = technologies;
	}

	public String getName() {
		return this.name;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Null when the access has no location.
	 */
	public String getAddress() {
		return this.location == null ? null : this.location.getAddress();
	}

	/**
	 * Never null: an access read without technologies gives an empty list.
	 */
	public List<Technology> getTechnologies() {
		if (this.technologies == null) {
			this.technologies = new ArrayList<>();
		}
		return this.technologies;
	}

	@Override
	public String toString() {
		return "Access [ id='" + this.id + "', name='" + this.name + "', redirectUrl='" + this.redirectUrl +
				"', location=" + this.location + ", technologies=" + this.technologies + " ]";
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
		super.writeToParcel(dest, flags);
		dest.writeString(this.name);
		dest.writeString(this.redirectUrl);
		dest.writeParcelable(this.location, flags);
		dest.writeTypedList(this.technologies);
	}

	protected Access(final Parcel in) {
		super(in);
		this.name = in.readString();
		this.redirectUrl = in.readString();
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.technologies = in.createTypedArrayList(Technology.CREATOR);
	}

	public static final Parcelable.Creator<Access> CREATOR = new Parcelable.Creator<Access>() {
		@Override
		public Access createFromParcel(final Parcel source) {
			return new Access(source);
		}

		@Override
		public Access[] newArray(final int size) {
			return new Access[size];
		}
	};
}
