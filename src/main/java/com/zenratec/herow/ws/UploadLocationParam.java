/*
 * Writes a location search request body as JSON and can be carried in a Parcel. The constructor
 * derives a LocationParameter from the FetchInfo, and writeData serializes only its @Expose
 * fields, with the location under the key loc. Only the FetchInfo is parceled; the creator
 * rebuilds everything from it.
 */
package com.zenratec.herow.ws;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.util.IOUtilities;
import com.zenratec.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class UploadLocationParam implements DataWriter {
	private final String TAG = UploadLocationParam.class.getSimpleName();

	private final FetchInfo fetchInfo;
	private final LocationParameter locationParameter;
	private Gson gson;

	public UploadLocationParam(FetchInfo fecthInfo) {
		this.fetchInfo = fecthInfo;
		locationParameter = new LocationParameter(fecthInfo);
		// Fields without @Expose are left out of the JSON, so only radius and loc are written.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}

	@Override
	public void writeData(OutputStream outputStream) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			gson.toJson(locationParameter, bufferedWriter);
			// The parameter is serialized a second time just for this log line.
			Logger.d(TAG, "parameters: %s", gson.toJson(locationParameter));
		} catch (Exception e) {
			// Any failure is logged and swallowed; the finally block still flushes and closes the
			// writer.
			Log.e(TAG, e, "Cant encode the feed in UTF-8");
		} finally {
			IOUtilities.flushStream(bufferedWriter);
			IOUtilities.closeStream(bufferedWriter);
		}
	}

	public FetchInfo getFetchInfo() {
		return fetchInfo;
	}

	private class LocationParameter {

		@Expose
		float radius;

		@Expose
		@SerializedName("loc")
		GeographicLocation location;

		public LocationParameter(FetchInfo fetchInfo) {
			location = fetchInfo.getLocation();
			// The FetchInfo radius is divided by 1000 before sending; for example, 2500 becomes
			// 2.5.
			radius = fetchInfo.getRadius() / 1000f;
		}

		public GeographicLocation getLocation() {
			return location;
		}

		public float getRadius() {
			return radius;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the FetchInfo, which createFromParcel reads back to rebuild the object.
		dest.writeParcelable(fetchInfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UploadLocationParam> CREATOR = new Parcelable.Creator<UploadLocationParam>() {
		@Override
		public UploadLocationParam createFromParcel(Parcel in) {
			FetchInfo fetchInfo = in.readParcelable(FetchInfo.class.getClassLoader());
			return new UploadLocationParam(fetchInfo);
		}

		@Override
		public UploadLocationParam[] newArray(int size) {
			return new UploadLocationParam[size];
		}
	};
}
