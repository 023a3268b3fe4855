/*
 * Bundles a fetch identifier with the places found and an optional context; the two-argument
 * constructor leaves the context null.
 */
package com.zenratec.connectplace.provider.model;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.provider.context.model.Context;

import java.util.List;

public class FetchData {

	private String id;
	private List<Place> places;
	private Context context;

	public FetchData(final String id, final List<Place> places) {
		this(id, places, null);
	}

	public FetchData(final String id, final List<Place> places, final Context context) {
		this.id = id;
		this.places = places;
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public List<Place> getPlaces() {
		return places;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public String toString() {
		return "FetchData [ id='" + id + "', places=" + places + ", context=" + context + " ]";
	}

	/**
	 * isEmpty and hasContent are exact opposites. Both read the places list, so that list must not
	 * be null.
	 */
	public boolean isEmpty() {
		return places.isEmpty();
	}

    public boolean hasContent() {
        return places.size() > 0;
    }

}
