/*
 * Process-wide singleton for the connected user. It stores the access token through the inherited
 * updateToken, along with the OAuth header text, the refresh token and the company. setUserFromMap
 * applies a token response map, addHeader attaches authorization and company headers to a request,
 * and reset clears the token.
 */
package com.zenratec.herow.model;

import android.util.Log;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.model.UserConnect;

import java.util.Map;

/**
 * Represent a connected AdtagUser on the application
 */

@SuppressWarnings("unused") public class HerowUserConnect extends UserConnect implements Reset {


	private static final HerowUserConnect INSTANCE = new HerowUserConnect();
	private static final String TAG =  HerowUserConnect.class.getSimpleName();

	private String headerToken;
	private boolean hasDownloadPoiTableManagement = false;
	private String refreshToken;
	private HerowCompany company;

	private HerowUserConnect() {
	}

	public static HerowUserConnect getInstance() {
		return INSTANCE;
	}

	private void initHeaderToken(String token) {
		Logger.d(TAG, "init header token");
		this.headerToken = "OAuth " + token;
	}

	public String getHeaderToken() {
		return this.headerToken;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public void setRefreshToken(final String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public HerowCompany getCompany() {
		return this.company;
	}

	public void setCompany(final HerowCompany company) {
		this.company = company;
	}

	public boolean isHasDownloadPoiTableManagement() {
		return this.hasDownloadPoiTableManagement;
	}

	public void setHasDownloadPoiTableManagement(final boolean hasDownloadPoiTableManagement) {
		this.hasDownloadPoiTableManagement = hasDownloadPoiTableManagement;
	}

	/**
	 * Update the current user based on the map in parameter.
	 *
	 * @param map is the map retrieved from the server.
	 * @return true if the user has been updated properly false otherwise.
	 */
	public boolean setUserFromMap(final Map<String, Object> map) {
		if (map == null) {
			return false;
		}

		// The map must hold expiresIn as a Double. The value passed on is expiresIn times 1000
		// minus 512, so 3600.0 gives 3599488. The header token is built after updateToken and
		// carries the OAuth prefix.
		String accessToken = (String) map.get("accessToken");
		Double expirationDate = (Double) map.get("expiresIn");
		Logger.d(TAG, "token time " + expirationDate.toString());
		updateToken(accessToken, (int) (expirationDate * 1000.0) - 512);
		setRefreshToken((String) map.get("refreshToken"));
		initHeaderToken(accessToken);

		return true;
	}


	/**
	 * The Authorization header gets the shared HerowUserToken object rather than headerToken, so
	 * its text comes from HerowUserToken.value, which reads the current token. The company header
	 * is added only when a company is set.
	 */
	public void addHeader(Url urlDesc, boolean hasToken, boolean addCompanyKey) {
		Log.d(TAG, "add header - get token " + urlDesc.toString());
		if (hasToken) {
			urlDesc.addHeader("Authorization", HerowUserToken.INSTANCE);
		}
		if (addCompanyKey && this.company != null) {
			urlDesc.addHeader("ADTAG_FORCOMPANY", this.company.getKey());
		}
	}


	@Override
	public String toString() {
		String s = super.toString();

		s += " Company " + ((this.company == null) ? "null" : this.company.toString());
		return s;
	}

	/**
	 * Only the token is cleared; the refresh token, the header token and the company stay as they
	 * are.
	 */
	@Override public void reset() {
		this.updateToken(null, 0);
	}
}
