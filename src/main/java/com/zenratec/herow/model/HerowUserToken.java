/*
 * Dynamic Authorization header value for the connected user. value builds "OAuth " plus the
 * current token, and preRequest supplies a token request to run first whenever the stored token is
 * not valid.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.url.UrlAdmin;
import com.zenratec.taskmanager.io.DynamicValue;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.URLDescription;

@SuppressWarnings("unused")
public class HerowUserToken implements DynamicValue {

	public static final HerowUserToken INSTANCE = new HerowUserToken();

	private HerowUserToken(){

	}

	@Override public String value() {
		return "OAuth "+ HerowUserConnect.getInstance().getToken();
	}

	/**
	 * Returns null when the token is still valid and no refresh is needed. Otherwise it returns a
	 * POST to the admin token URL with 60000 read and connection timeouts, whose answer is handled
	 * by HerowUserTokenListener.
	 */
	@Override
	public URLDescription preRequest() {
		HerowUserConnect userConnect= HerowUserConnect.getInstance();
		if(userConnect.isTokenValid()){
			return null;
		}
		URLDescription description = UrlAdmin.token(userConnect).createURLDescription(HTTPMethod.POST, "");
		description.setRequestAnswerListener(HerowUserTokenListener.class);

		description.readTimeOut(60000);
		description.connectionTimeOut(60000);
		return description;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<HerowUserToken> CREATOR = new Parcelable.Creator<HerowUserToken>() {
		// Nothing is written to the parcel, so reading returns the shared instance and keeps the
		// class a singleton.
		@Override public HerowUserToken createFromParcel(Parcel in) {
			return INSTANCE;
		}

		@Override public HerowUserToken[] newArray(int size) {
			return new HerowUserToken[size];
		}
	};

	@Override public String toString() {
		return HerowUserToken.class.getSimpleName();
	}
}
