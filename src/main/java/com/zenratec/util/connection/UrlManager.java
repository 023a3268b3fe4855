package com.zenratec.util.connection;

import com.zenratec.util.connection.Url.UrlType;

import java.util.HashMap;
import java.util.Map;

/**
 * Url manager, keep list of every knowned Url.
 */
public final class UrlManager {
	/**
	 * Single shared registry; both maps start empty and are filled by associate and
	 * associateMultimedia.
	 */
	public static final UrlManager INSTANCE = new UrlManager();

	private final Map<UrlType, UrlRoot> urls;
	/**
	 * Multimedia roots are kept apart, so one UrlType can point to different roots for normal
	 * calls and for multimedia.
	 */
	private final Map<UrlType, UrlRoot> urlsMultimedia;

	private UrlManager() {
		this.urls = new HashMap<UrlType, UrlRoot>();
		this.urlsMultimedia = new HashMap<UrlType, UrlRoot>();
	}

	/**
	 * Set a type of {@link UrlRoot}
	 * 
	 * @param urlType
	 * @param url
	 */
	public void associate(UrlType urlType, UrlRoot url) {
		this.urls.put(urlType, url);
	}

	/**
	 * Get a type of {@link UrlRoot}
	 * 
	 * @return UrlRoot for this key. if not set before return null
	 */
	public UrlRoot obtain(UrlType urlType) {
		return this.urls.get(urlType);
	}

	/**
	 * Set a type of {@link UrlRoot} for multimedia
	 * 
	 * @param urlType
	 * @param url
	 */
	public void associateMultimedia(UrlType urlType, UrlRoot url) {
		this.urlsMultimedia.put(urlType, url);
	}

	/**
	 * Get a type of {@link UrlRoot} for multimedia
	 * 
	 * @return UrlRoot for this key. if not set before return null
	 */
	public UrlRoot obtainMultimedia(UrlType urlType) {
		return this.urlsMultimedia.get(urlType);
	}
}
