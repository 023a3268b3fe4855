/*
 * Map of POI categories whose nested maps hold per-field dictionaries, with readers that pick a
 * value localized for the device language and fall back to the untranslated one. A value sits at
 * category, then "fields", then the field name, then a key such as "value" or "address". An
 * optional "i18n" map per field holds the same keys per language code. Coordinates come from the
 * "Localisation" field value, read as "latitude,longitude".
 */
package com.zenratec.herow.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Poi extends HashMap<String, Object> {

	private static final int LATITUDE = 0;
	private static final int LONGITUDE = 1;

	/**
	 * Returns an empty string when the category, the fields map or the field is missing. A
	 * translated value that is missing or empty falls back to the field dictionary's own key.
	 */
	private String getValue(final String categorie, final String field, final String key) {
		String value = "";

		if (containsKey(categorie)) {
			Map<String, Object> map = (Map<String, Object>)get(categorie);
			if (map.containsKey("fields")) {
				Map<String, Object> fields = (Map<String, Object>)map.get("fields");
				if (fields.containsKey(field)) {
					Map<String, Object> fieldDictionnary = (Map<String, Object>)fields.get(field);
					Map<String, Object> translatedField = null;
					if (fieldDictionnary != null) {
						translatedField = (Map<String, Object>)fieldDictionnary.get("i18n");
					}
					String language = Locale.getDefault().getLanguage();
					if (translatedField != null && translatedField.size() > 0) {
						value = extractValueFromI18n(translatedField, language, key);

						if (TextUtils.isEmpty(value)) {
							value = extractValue(fieldDictionnary, key);
						}
					} else if (TextUtils.isEmpty("") && fieldDictionnary != null) {
						value = extractValue(fieldDictionnary, key);
					}
				}
			}
		}
		return value;
	}

	private String extractValueFromI18n(final Map<String, Object> i18nMap, final String language, final String key) {
		Map<String,Object> translatedField = (Map<String, Object>)i18nMap.get(language);
		if (translatedField == null) {
			return null;
		}
		if (TextUtils.isEmpty(extractValue(translatedField, key))) {
			return null;
		}
		return extractValue(translatedField, key);
	}

	private String extractValue(final Map<String, Object> map, final String key) {
		return map.get(key) != null ? map.get(key).toString() : "";
	}

	public String getValue(final String categorie, final String field) {
		return getValue(categorie, field, "value");
	}

	public String getAddress() {
		return getValue("Localisation", "Localisation", "address");
	}

	private double getCoordinates(final int type) {
		String coordinate = getValue("Localisation", "Localisation");

		if (!TextUtils.isEmpty(coordinate)) {
			// For "48.85,2.35" latitude is 48.85 and longitude is 2.35. For "48.85" longitude is
			// 0, because split yields one element. Non-numeric parts make parseDouble throw.
			final String[] coordinates = coordinate.split(",");
			switch (type) {
				case LATITUDE:
					if (!TextUtils.isEmpty(coordinates[0])) {
						return Double.parseDouble(coordinates[0]);
					}
					break;

				case LONGITUDE:
					if (coordinates.length > 1 && !TextUtils.isEmpty(coordinates[1])) {
						return Double.parseDouble(coordinates[1]);
					}
					break;
			}
		}
		return 0;
	}


	public double getLatitude() {
		return getCoordinates(LATITUDE);
	}

	public double getLongitude() {
		return getCoordinates(LONGITUDE);
	}
}
