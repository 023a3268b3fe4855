/*
 * Wraps a single provider string so it can be passed in a Parcel. writeToParcel writes that one
 * string, and the protected Parcel constructor, called by CREATOR, reads it back from the same
 * position.
 */
package com.zenratec.connectplace.geodetection.parameters;

import android.os.Parcel;
import android.os.Parcelable;

public class StringParameters implements Parcelable {

    private String provider;

    public StringParameters(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null provider is written as a null string and reads back as null.
        dest.writeString(provider);
    }

    protected StringParameters(Parcel in) {
        provider = in.readString();
    }

    public static final Parcelable.Creator<StringParameters> CREATOR = new Parcelable.Creator<StringParameters>() {
        @Override
        public StringParameters createFromParcel(Parcel source) {
            return new StringParameters(source);
        }

        @Override
        public StringParameters[] newArray(int size) {
            return new StringParameters[size];
        }
    };
}
