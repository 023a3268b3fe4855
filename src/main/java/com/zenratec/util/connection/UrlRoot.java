package com.zenratec.util.connection;

import android.util.Base64;

public class UrlRoot {
	private final String rootUrl;

	/**
	 * With isBase64, the text is Base64-decoded and the bytes are turned into a String with the
	 * platform default charset.
	 */
	public UrlRoot(String rootUrl, boolean isBase64) {
		if (isBase64) {
			this.rootUrl = new String(Base64.decode(rootUrl, Base64.DEFAULT));
		} else {
			this.rootUrl = rootUrl;
		}
	}

	/**
	 * Recupere l'url racine des appels au serveur
	 * 
	 * @return String: l'url racine
	 */
	public String getRootUrl() {
		return this.rootUrl;
	}

	@Override
	public String toString() {
		return this.rootUrl;
	}
}
