/*
 * Carries a phone id and an email as one value that can be passed through an Android Parcel and
 * serialized by Gson, with the phone id written under the JSON name phone_id.
 */
package com.zenratec.herow.optin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GRPDUser implements Parcelable {

    @SerializedName("phone_id")
    private String phoneId;
    private String email;

    public GRPDUser(String phoneId, String email) {
        this.phoneId = phoneId;
        this.email = email;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getEmail() {
        return email;
    }

    public static final Creator<GRPDUser> CREATOR = new Creator<GRPDUser>() {
        @Override
        public GRPDUser createFromParcel(Parcel source) {
            // Fields must be read back in the same order writeToParcel writes them: phone id
            // first, then email.
            String phoneId = source.readString();
            String email = source.readString();
            return new GRPDUser(phoneId, email);
        }

        @Override
        public GRPDUser[] newArray(int size) {
            return new GRPDUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(phoneId);
        parcel.writeString(email);
    }
}
