/*
 * Carries a resolve result: the detected places, the matching content, the fetch that produced
 * them, a provider status, and a remaining-time value. All fields are final, set once in the
 * constructor and only read through getters.
 */
package com.zenratec.connectplace.provider.model;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;

import java.util.List;

public class ResolverInfo<MyContentPlace extends PlaceContent> {

	private final List<MyContentPlace> contentPlaceList;
	private final List<Place> allDetectedPlaces;
	private final ProviderStatus status;
	private final long timeRemainingBeforeCallingProvider;
	private final FetchData fetchData;

	/**
	 * The parameter order differs from the field order: allDetectedPlaces comes before
	 * contentPlaceList, and timeRemaining comes last. Both lists are kept by reference and are not
	 * copied.
	 */
	public ResolverInfo(final List<Place> allDetectedPlaces, final List<MyContentPlace> contentPlaceList, final FetchData fetchData, final ProviderStatus status,
			final long timeRemaining) {
		this.allDetectedPlaces = allDetectedPlaces;
		this.contentPlaceList = contentPlaceList;
		this.fetchData = fetchData;
		this.status = status;
		this.timeRemainingBeforeCallingProvider = timeRemaining;
	}

	public List<MyContentPlace> getContentPlaceList() {
		return contentPlaceList;
	}

	public List<Place> getAllDetectedPlaces() {
		return allDetectedPlaces;
	}

	public ProviderStatus getStatus() {
		return status;
	}

	public long getTimeRemainingBeforeCallingProvider() {
		return timeRemainingBeforeCallingProvider;
	}

	public FetchData getFetchData() {
		return fetchData;
	}

	@Override
	public String toString() {
		return "ResolverInfo [ timeRemainingBeforeCallingProvider=" + timeRemainingBeforeCallingProvider + ", status=" + status + ", contentPlaceList="
				+ contentPlaceList + ", fetchData=" + fetchData + " ]";
	}

}
