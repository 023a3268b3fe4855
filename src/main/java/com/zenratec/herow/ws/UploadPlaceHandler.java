/*
 * Carries one fetch's places and id as the body of a content request. The constructor converts
 * each place to a server model inside PlacesList, and writeData serializes that wrapper with the
 * shared Gson, so the JSON holds a single technos array. getPlaces and getFetchId return data from
 * the unchanged FetchData for handling the reply. Parceling writes the id, a count and each place,
 * and the creator reads them back in that order into a new FetchData.
 */
package com.zenratec.herow.ws;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.provider.model.FetchData;
import com.zenratec.herow.model.herow.HerowAppleBeacon;
import com.zenratec.herow.model.herow.HerowHashPlace;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.herow.model.parser.AppleBeacon;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.util.IOUtilities;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UploadPlaceHandler implements DataWriter {

	private static final String TAG = UploadPlaceHandler.class.getSimpleName();
	/**
	 * Assigned anew on each writeData call and used only during it.
	 */
	private BufferedWriter bufferWriter;
	private final PlacesList placesList;
	private final FetchData fetchData;

	public UploadPlaceHandler(FetchData fetchData) {
		this.fetchData = fetchData;
		// Conversion happens once here into a new list, so later changes to the place list do not
		// reach the body.
		placesList = new PlacesList(fetchData.getPlaces());
	}

	public List<Place> getPlaces() {
		return fetchData.getPlaces();
	}
	
	public String getFetchId() {
		return fetchData.getId();
	}

	private class PlacesList {

		private final List<Object> technos;

		private PlacesList(List<Place> places) {
			this.technos = convertPlaces(places);
		}

		/**
		 * Beacons become HerowAppleBeacon and both location kinds become HerowHashPlace; any other
		 * place type is dropped, so the body can hold fewer entries than getPlaces returns.
		 * HerowPlaceLocation is tested first, so a place matching both location kinds uses that
		 * constructor.
		 */
		private List<Object> convertPlaces(List<Place> places) {
			List<Object> technos = new ArrayList<>(places.size());

			for (Place place : places) {
				if (place instanceof AppleBeacon) {
					technos.add(new HerowAppleBeacon((AppleBeacon) place));
				} else if (place instanceof HerowPlaceLocation) {
					technos.add(new HerowHashPlace((HerowPlaceLocation) place));
				} else if (place instanceof GeographicPlaceLocation) {
					technos.add(new HerowHashPlace((GeographicPlaceLocation) place));
				}
			}
			return technos;
		}

		public List<Object> getTechnos() {
			return technos;
		}

		@Override
		public String toString() {
			return "PlacesList [ , technos=" + technos + " ]";
		}

	}

	@Override
	public void writeData(OutputStream outputStream) {
		final Gson gson = GsonProvider.gson;
		try {
			bufferWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			Logger.d(TAG, "placeList: " + placesList);
			gson.toJson(placesList, bufferWriter);
		} finally {
			IOUtilities.flushStream(bufferWriter);
			IOUtilities.closeStream(bufferWriter);
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fetchData.getId());
		List<Place> places = fetchData.getPlaces();
		// The count comes before the places so createFromParcel knows how many to read.
		dest.writeInt(places.size());
		for (Place place : places) {
			Logger.d(TAG, "place: " + place);
			dest.writeParcelable(place, flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UploadPlaceHandler> CREATOR = new Parcelable.Creator<UploadPlaceHandler>() {
		@Override
		public UploadPlaceHandler createFromParcel(Parcel in) {
			String id = in.readString();
			List<Place> places = new ArrayList<>();
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				Place place = in.readParcelable(Place.class.getClassLoader());
				// Null entries are skipped, so the rebuilt list may be shorter than the count
				// written.
				if (place != null) {
					Logger.d(TAG, "place: " + place.getId());
					places.add(place);
				}
			}
			// Only the id and places were parceled, so the rebuilt FetchData is made from those
			// two alone.
			FetchData fetchData = new FetchData(id, places);
			return new UploadPlaceHandler(fetchData);
		}

		@Override
		public UploadPlaceHandler[] newArray(int size) {
			return new UploadPlaceHandler[size];
		}
	};
}
