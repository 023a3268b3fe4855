/*
 * Wraps a single motion context so it can travel inside a Parcel. writeToParcel and the parcel
 * constructor hand the work to MotionContext's own parceling.
 */
package com.zenratec.connectplace.provider.context.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.provider.context.model.motion.MotionContext;

public class Context implements Parcelable {

	private MotionContext motion;

	public Context(final MotionContext pMotion) {
		this.motion = pMotion;
	}

	public MotionContext getMotion() {
		return motion;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// writeParcelable records the concrete class along with the data, and readParcelable needs
		// a class loader that can find that class; a null motion is written and read back as null.
		dest.writeParcelable(this.motion, flags);
	}

	protected Context(final Parcel in) {
		this.motion = in.readParcelable(MotionContext.class.getClassLoader());
	}

	public static final Creator<Context> CREATOR = new Creator<Context>() {
		@Override
		public Context createFromParcel(final Parcel source) {
			return new Context(source);
		}

		@Override
		public Context[] newArray(final int size) {
			return new Context[size];
		}
	};
}
