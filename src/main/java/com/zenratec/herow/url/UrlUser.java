/*
 * Builds the login request: three path segments, a JSON content-type header, then the login token
 * taken from the root URL.
 */
package com.zenratec.herow.url;

public class UrlUser extends UrlAdtag {

	public UrlUser loginUrl() {
		addPath("v2").addPath("sdk").addPath("appdemo");
		addHeader("Content-Type", "application/json");
		addTokenLogin();
		return this;
	}

	public  UrlAdtag addTokenLogin() {
		((UrlRootHerow) getUrlRoot()).getTokenLogin().appendInURL(this);
		return this;
	}

}
