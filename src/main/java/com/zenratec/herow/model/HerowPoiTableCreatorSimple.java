package com.zenratec.herow.model;

import com.zenratec.herow.sqlite.TablePoi;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Poi table with the fixed columns only: no field gets a column of its own and the categories
 * JSON is kept whole.
 */
public class HerowPoiTableCreatorSimple implements HerowPoiTableCreator {

	public HerowPoiTableCreatorSimple() {
	}

	/**
	 * Column name of a field: category and field joined by '_', lower case, every character that
	 * is not a letter, a digit or '_' turned into '_'. For example ("Name", "Nom de rue") gives
	 * "name_nom_de_rue".
	 */
	public static String cleanColumnName(String category, String field) {
		return (category + "_" + field).toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]", "_");
	}

	@Override
	public boolean addPoiJson() {
		return true;
	}

	@Override
	public HashMap<String, List<String>> getDynamicFields() {
		return new HashMap<>();
	}

	@Override
	public String buildRequestToCreateTable() {
		return TablePoi.CREATE_TABLE + ')';
	}
}
