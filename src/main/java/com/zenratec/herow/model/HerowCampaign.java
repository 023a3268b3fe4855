/*
 * Campaign model that feeds the Campaign interface from HerowEntity data. The start date is the
 * entity creation date, the end date is a separate field, and filters and intervals come from a
 * string map and a CampaignInterval list. Instances come either from a RawCampaign plus a
 * separately built filter map, or from a Parcel. The parcel layout is the base entity fields, then
 * name and end, then the filter count followed by key and value pairs, then the interval list.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.Interval;
import com.zenratec.herow.cache.model.CampaignInterval;
import com.zenratec.herow.cache.model.RawCampaign;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HerowCampaign extends HerowEntity implements Campaign, Parcelable {

	private String               name;
	private long                 end;
	/**
	 * Gson fills this map from the JSON key "capping".
	 */
	@SerializedName("capping") private Map<String, String> filters;
	private List<CampaignInterval> intervals;

	public HerowCampaign() {
		this.filters = new HashMap<>();
		this.intervals = new ArrayList<>();
	}

	/**
	 * Copies the base fields one by one from the raw campaign instead of calling a super
	 * constructor, so deleted keeps its default false. The filter map and the interval list are
	 * stored as given.
	 */
	@SuppressWarnings("CopyConstructorMissesField")
	public HerowCampaign(final RawCampaign campaign, final Map<String, String> filters) {
		this.id = campaign.getId();
		this.createdDate = campaign.getCreatedDate();
		this.modifiedDate = campaign.getModifiedDate();
		this.company = campaign.getCompany();
		this.name = campaign.getName();
		this.end = campaign.getEnd();
		this.filters = filters;
		this.intervals = campaign.getIntervals();
	}

	@SuppressWarnings("unused")
	public String getName() {
		return this.name;
	}

	@Override
	public long getStartDate() {
		return getCreatedDate();
	}

	@Override
	public long getEndDate() {
		return this.end;
	}

	@Override
	public Map<String, String> getFilters() {
		return this.filters;
	}

	/**
	 * Returns the stored CampaignInterval list itself through an unchecked raw cast.
	 */
	@Override
	public List<Interval> getIntervals() {
		return (List)this.intervals;
	}

	@Override
	public String toString() {
		return "HerowCampaign [ name=\'" + this.name + "\', end=" + this.end + ", filters=" + this.filters + ", intervals=" + this.intervals +
               ", modifiedDate=" + this.modifiedDate + ", deleted=" + this.deleted + " ]";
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
		dest.writeLong(this.end);
		// The size goes first so the Parcel constructor knows how many key and value strings
		// follow. This requires filters to be non-null.
		dest.writeInt(this.filters.size());
		for (Map.Entry<String,String> filter: this.filters.entrySet()) {
			dest.writeString(filter.getKey());
			dest.writeString(filter.getValue());
		}
		dest.writeList(this.intervals);
	}

	protected HerowCampaign(final Parcel in) {
		super(in);
		this.name = in.readString();
		this.end = in.readLong();
		int filtersSize = in.readInt();
		this.filters = new HashMap<>(filtersSize);
		for (int i = 0; i<filtersSize;i++){
			this.filters.put(in.readString(), in.readString());
		}
		intervals = new ArrayList<>();
		in.readList(this.intervals, CampaignInterval.class.getClassLoader());
	}

	@SuppressWarnings("unused")
	public static final Creator<HerowCampaign> CREATOR = new Creator<HerowCampaign>() {
		@Override
		public HerowCampaign createFromParcel(final Parcel source) {
			return new HerowCampaign(source);
		}

		@Override
		public HerowCampaign[] newArray(final int size) {
			return new HerowCampaign[size];
		}
	};
}
