/*
 * Caches one provider's place content together with a refresh deadline and the last two resolve
 * statuses. replaceContent stores new content and moves the deadline cacheDelay milliseconds
 * ahead. isTimeToUpdate compares the clock against that deadline. Both statuses start as
 * IN_PROGRESS and change only through their setters.
 */
package com.zenratec.connectplace.provider.model;

import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;

import java.util.ArrayList;
import java.util.List;

public class PlaceCacheInfo<MyPlaceContent extends PlaceContent> {

	private static final long DEFAULT_CACHE_DELAY = 10 * 60 * 1000; // 10 minutes in milliseconds

	private long cacheDelay;

	/**
	 * Starts at zero, so isTimeToUpdate returns true until content is first replaced or
	 * updateNextUpdateTime is called.
	 */
	private long nextUpdateTime;

	private List<MyPlaceContent> placeContent = new ArrayList<>();
	private ProviderStatus lastResolveStatus;
	private ProviderStatus previousResolveStatus;

	public PlaceCacheInfo() {
		this(DEFAULT_CACHE_DELAY);
	}

	public PlaceCacheInfo(final long pCacheDelay) {
		this.cacheDelay = pCacheDelay;
		this.lastResolveStatus = ProviderStatus.IN_PROGRESS;
		this.previousResolveStatus = ProviderStatus.IN_PROGRESS;
	}

	public boolean isTimeToUpdate() {
		return System.currentTimeMillis() > nextUpdateTime;
	}

	public void replaceContent(final List<MyPlaceContent> myPlaceContent) {
		// The given list is stored by reference and is not copied.
		this.placeContent = myPlaceContent;
		updateNextUpdateTime();
	}

	/**
	 * With the default delay of 600000 ms, a call at time t keeps isTimeToUpdate false until the
	 * clock passes t + 600000.
	 */
	public void updateNextUpdateTime() {
		this.nextUpdateTime = System.currentTimeMillis() + cacheDelay;
	}

	public List<MyPlaceContent> getPlaceContent() {
		return placeContent;
	}

	public ProviderStatus getLastResolveStatus() {
		return lastResolveStatus;
	}

	public void setLastResolveStatus(final ProviderStatus pLastResolveStatus) {
		this.lastResolveStatus = pLastResolveStatus;
	}

	public ProviderStatus getPreviousResolveStatus() {
		return previousResolveStatus;
	}

	public void setPreviousResolveStatus(final ProviderStatus previousResolveStatus) {
		this.previousResolveStatus = previousResolveStatus;
	}

	@Override
	public String toString() {
		return "PlaceCacheInfo [ cacheDelay=" + cacheDelay + ", nextUpdateTime=" + nextUpdateTime + ", placeContent=" + placeContent + ", lastResolveStatus="
				+ lastResolveStatus + " ]";
	}

}
