/*
 * Describes one motion transition: a motion type, whether the motion was entered or exited, and a
 * probability that both public constructors fix at 100. It can be built from an
 * ActivityTransitionEvent, whose integer codes are mapped through MotionType and TransitionType.
 * The transition direction is left out of both Gson output and the parcel.
 */
package com.zenratec.connectplace.provider.context.model.motion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionTransition implements Parcelable {

	@SerializedName("proba")
	private double probability;
	@SerializedName("type")
	private MotionType motionType;
	/**
	 * transient keeps Gson from serializing this field, and writeToParcel skips it too, so an
	 * unparceled instance has it null until setTransitionType is called.
	 */
	transient private TransitionType transitionType;

	public MotionTransition(final MotionType motionType, final TransitionType transitionType) {
		this.motionType = motionType;
		this.transitionType = transitionType;
		this.probability = 100;
	}

	/**
	 * Codes the mappers do not know become UNKNOWN and ACTIVITY_TRANSITION_UNKNOWN rather than
	 * failing.
	 */
	public MotionTransition(final ActivityTransitionEvent activityTransitionEvent) {
		this.motionType = MotionType.getType(activityTransitionEvent.getActivityType());
		this.transitionType = TransitionType.getType(activityTransitionEvent.getTransitionType());
		this.probability = 100;
	}

	public MotionType getType() {
		return motionType;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(final TransitionType transitionType) {
		this.transitionType = transitionType;
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject result = new JSONObject();
		result.put("type", this.motionType.name());
		result.put("proba", probability);
		return result;
	}

	@Override
	public String toString() {
		return "MotionTransition [ probability=" + probability + ", motionType=" + motionType + ", transitionType=" + transitionType + " ]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeDouble(this.probability);
		// The enum is written as its ordinal, with -1 for null, so reordering MotionType constants
		// changes how old parcels map back. For example, STILL writes 3 and reads back as
		// values()[3].
		dest.writeInt(this.motionType == null ? -1 : this.motionType.ordinal());
	}

	protected MotionTransition(final Parcel in) {
		this.probability = in.readDouble();
		int tmpMotionType = in.readInt();
		this.motionType = tmpMotionType == -1 ? null : MotionType.values()[tmpMotionType];
	}

	public static final Parcelable.Creator<MotionTransition> CREATOR = new Parcelable.Creator<MotionTransition>() {
		@Override
		public MotionTransition createFromParcel(final Parcel source) {
			return new MotionTransition(source);
		}

		@Override
		public MotionTransition[] newArray(final int size) {
			return new MotionTransition[size];
		}
	};
}
