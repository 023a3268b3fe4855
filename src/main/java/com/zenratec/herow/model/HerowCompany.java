package com.zenratec.herow.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A company of the account tree. Its key is sent in the ADTAG_FORCOMPANY header.
 */
public class HerowCompany {

	private static final String INDENT = "  ";

	private String id;
	private String key;
	private String token;
	private String name;

	public HerowCompany() {
	}

	/**
	 * The account becomes the key, and the name as well until parseJson gives one.
	 */
	public HerowCompany(final String account, final String token) {
		this.key = account;
		this.token = token;
		this.name = account;
	}

	public String getId() {
		return this.id;
	}

	public String getKey() {
		return this.key;
	}

	public String getToken() {
		return this.token;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Reads "id", "key" and "name" from a node of the company tree. A missing key falls back to
	 * the id. Absent fields keep their value.
	 */
	public void parseJson(final JsonObject json) {
		this.id = getString(json, "id", this.id);
		this.key = getString(json, "key", this.id);
		this.name = getString(json, "name", this.name);
	}

	private static String getString(final JsonObject json, final String member, final String defaultValue) {
		final JsonElement element = json.get(member);
		if (element == null || element.isJsonNull()) {
			return defaultValue;
		}
		return element.getAsString();
	}

	/**
	 * Indents the name by its depth in the tree, two spaces per level, so a flat list shows the
	 * tree: level 0 keeps "Root", level 2 gives "    Child".
	 */
	public void updateName(final int level) {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < level; i++) {
			builder.append(INDENT);
		}
		builder.append(this.name == null ? "" : this.name);
		this.name = builder.toString();
	}

	@Override
	public String toString() {
		return "HerowCompany [ id='" + this.id + "', key='" + this.key + "', name='" + this.name + "' ]";
	}
}
