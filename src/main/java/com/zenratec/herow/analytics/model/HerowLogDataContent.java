package com.zenratec.herow.analytics.model;

/**
 * Log data about a place content, which may later lead to a redirect. Subclasses put their own
 * keys.
 */
public class HerowLogDataContent extends HerowLogData {

	public HerowLogDataContent() {
		super();
	}

	/**
	 * Overwrites any earlier redirect_type value.
	 */
	public void setRedirectType(REDIRECT_TYPE redirectType) {
		put(REDIRECT_TYPE_KEY, redirectType);
	}

	public void setFrom(String from) {
		put(FROM, from);
	}
}
