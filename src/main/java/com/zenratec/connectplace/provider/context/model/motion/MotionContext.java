/*
 * Adds a motion transition to the base timestamps and exposes it two ways: as a JSONObject and as
 * a Parcelable. In both, the BaseContext timestamps come first and the transition follows.
 */
package com.zenratec.connectplace.provider.context.model.motion;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.provider.context.model.BaseContext;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionContext extends BaseContext implements Parcelable {

	/**
	 * Gson writes this field under the key mostProbable, the same key toJson uses, so Gson output
	 * and toJson agree on the name.
	 */
	@SerializedName("mostProbable")
	private MotionTransition motionTransition;

	public MotionContext(final MotionTransition motionTransition) {
		super();
		this.motionTransition = motionTransition;
	}

	public MotionTransition getMotionTransition() {
		return motionTransition;
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject result = new JSONObject();
		result.put("startingDate", this.getStartingDate());
		result.put("lastUpdate", this.getLastUpdate());
		result.put("mostProbable", this.motionTransition.toJson());
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The base fields must be written before the transition, because the parcel constructor
		// reads super(in) first and then the transition.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.motionTransition, flags);
	}

	protected MotionContext(final Parcel in) {
		super(in);
		this.motionTransition = in.readParcelable(MotionTransition.class.getClassLoader());
	}

	public static final Parcelable.Creator<MotionContext> CREATOR = new Parcelable.Creator<MotionContext>() {
		@Override
		public MotionContext createFromParcel(final Parcel source) {
			return new MotionContext(source);
		}

		@Override
		public MotionContext[] newArray(final int size) {
			return new MotionContext[size];
		}
	};
}
