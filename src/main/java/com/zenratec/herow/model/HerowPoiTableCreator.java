package com.zenratec.herow.model;

import java.util.HashMap;
import java.util.List;

/**
 * Describes the local Poi table: its creation request and the POI fields copied into columns of
 * their own.
 */
public interface HerowPoiTableCreator {

	/**
	 * @return true when the whole categories JSON is kept in the jsonObject column
	 */
	boolean addPoiJson();

	/**
	 * @return for each category, the names of the fields that get a column
	 */
	HashMap<String, List<String>> getDynamicFields();

	/**
	 * @return the CREATE TABLE request of the Poi table
	 */
	String buildRequestToCreateTable();
}
