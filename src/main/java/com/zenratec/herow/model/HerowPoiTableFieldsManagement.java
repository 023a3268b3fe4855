/*
 * Holds the POI field descriptions per category, separately for the detail view and the list view,
 * and turns them into SQL. It produces a CREATE TABLE statement with one TEXT column per dynamic
 * field and a WHERE clause for text search. setUpFields must run after both category maps are
 * filled: it assigns each field its table name, builds the flat lists, and merges field names per
 * category into mDynamicFields, which buildRequestToCreateTable then reads. The no-arg constructor
 * only creates mDynamicFields, while the Parcel constructor creates all three maps before filling
 * them.
 */
package com.zenratec.herow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.sqlite.TablePoi;
import com.zenratec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HerowPoiTableFieldsManagement extends HerowPoiTableCreatorSimple implements Parcelable {

	private static final String TAG = "AdtagPoiFields";

	private                 List<HerowPoiTableField>              listPoiFieldsList;
	private                 List<HerowPoiTableField>              detailPoiFieldsList;
	private                 List<String>                          upkeep;
	/**
	 * Maps each category name to the field names that get a column, with no name repeated within a
	 * category.
	 */
	private HashMap<String, List<String>> mDynamicFields;
	private HashMap<String, List<HerowPoiTableField>> detailPoiFields;
	private HashMap<String, List<HerowPoiTableField>> listPoiFields;

	public HerowPoiTableFieldsManagement(){
		this.mDynamicFields = new HashMap<>();
	}

	public HashMap<String, List<HerowPoiTableField>> getListPoiFields() {
		return this.listPoiFields;
	}

	public HashMap<String, List<HerowPoiTableField>> getDetailPoiFields() {
		return this.detailPoiFields;
	}

	public List<HerowPoiTableField> getListPoiFieldsList() {
		return this.listPoiFieldsList;
	}

	public List<HerowPoiTableField> getDetailPoiFieldsList() {
		return this.detailPoiFieldsList;
	}

	public List<String> getUpkeep() {
		return this.upkeep;
	}

	/**
	 * Needs detailPoiFields and listPoiFields to be non-null. The "Localisation" category is
	 * dropped before naming, so it gets no entries in the flat lists or in mDynamicFields. Detail
	 * fields are merged before list fields, so detail Name:[Nom, Titre] followed by list
	 * Name:[Nom] leaves mDynamicFields with Name:[Nom, Titre].
	 */
	public void setUpFields() {
		logFieldNamesLists(this.detailPoiFields, "detailPoiFields");
		logFieldNamesLists(this.listPoiFields, "listPoiFields");

		//after that only useful field in the table
		this.detailPoiFields.remove("Localisation");
		this.listPoiFields.remove("Localisation");
		this.listPoiFieldsList = new ArrayList<>();
		this.detailPoiFieldsList = new ArrayList<>();
		generateFieldNamesInTableAndLists(this.detailPoiFields, this.detailPoiFieldsList);
		generateFieldNamesInTableAndLists(this.listPoiFields, this.listPoiFieldsList);

		//fill all fields with all poi categories fields
		copyIntoAllList(this.detailPoiFields);
		copyIntoAllList(this.listPoiFields);
	}

	/**
	 * Adds each field name to its category's list in mDynamicFields unless that name is already
	 * there, and calls generateNameInTable only for the names it adds. A category not yet present
	 * gets a new list of all its field names in source order.
	 */
	private void copyIntoAllList(HashMap<String, List<HerowPoiTableField>> source) {
		for (Map.Entry<String, List<HerowPoiTableField>> detailCategory : source.entrySet()) {
			String detailCategoryName = detailCategory.getKey();
			if (detailCategoryName.equals("Localisation")) {
				continue;
			}
			if (this.mDynamicFields.containsKey(detailCategoryName)) {
				for (HerowPoiTableField detailField : detailCategory.getValue()) {
					if (!this.mDynamicFields.get(detailCategoryName).contains(detailField.getName())) {
						this.mDynamicFields.get(detailCategoryName).add(detailField.getName());
						detailField.generateNameInTable(detailCategoryName);
					}
				}
			} else {
				List<String> list = new ArrayList<>();
				for (HerowPoiTableField detailField : detailCategory.getValue()) {
					list.add(detailField.getName());
					detailField.generateNameInTable(detailCategoryName);
				}
				this.mDynamicFields.put(detailCategoryName, list);
			}
		}
	}

	/**
	 * Every field of every category gets its table name from its category and is appended, so
	 * fieldLists follows the HashMap iteration order.
	 */
	private void generateFieldNamesInTableAndLists(HashMap<String, List<HerowPoiTableField>> source,
			List<HerowPoiTableField> fieldLists) {
		for (Map.Entry<String, List<HerowPoiTableField>> detailCategory : source.entrySet()) {
			String detailCategoryName = detailCategory.getKey();
			for (HerowPoiTableField detailField : detailCategory.getValue()) {
				detailField.generateNameInTable(detailCategoryName);
				fieldLists.add(detailField);
			}
		}
	}

	private void logFieldNamesLists(HashMap<String, List<HerowPoiTableField>> source, String listName) {
		for (Map.Entry<String, List<HerowPoiTableField>> detailCategory : source.entrySet()) {
			for (HerowPoiTableField poiAdtagField : detailCategory.getValue()) {
				Log.d(TAG, "field in ", listName, " : ", poiAdtagField.getName());
			}
		}
	}

	/**
	 * @return where part to search a poi
	 */
	public String buildWhereToSearch(String query) {
		// single quotes are doubled so the query stays inside the SQL string literal
		String escapedQuery = query == null ? null : query.replace("'", "''");
		// Builds one LOWER(column) LIKE 'query' term per non-null list field and joins them with
		// OR. For example, query o'neil with fields a and b gives LOWER(a) LIKE 'o''neil' OR
		// LOWER(b) LIKE 'o''neil'. Apart from the quote doubling the query is used as is, so any
		// wildcards or lower case must already be in it.
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, List<HerowPoiTableField>> category : this.listPoiFields.entrySet()) {
			for (HerowPoiTableField poiTableField : category.getValue()) {
				if (null != poiTableField) {
					builder.append("LOWER(");
					builder.append(poiTableField.toString());
					builder.append(") LIKE '").append(escapedQuery).append('\'');
					builder.append(" OR ");
				}
			}
		}
		// Drops the trailing " OR ", which is four characters. With no fields the result is an
		// empty string.
		if (builder.length() > 0) {
			builder.delete(builder.length() - 4, builder.length());
		}
		return builder.toString();
	}

	/**
	 * @return the sql request to create the table of the poi
	 */
	@Override
	public String buildRequestToCreateTable() {
		StringBuilder builder = new StringBuilder();

		builder.append(TablePoi.CREATE_TABLE);
		// Each field appends "<column> TEXT, " after the base statement. Deleting the character
		// two from the end removes the last comma but keeps its space, so one field gives "...,
		// col TEXT )". With no dynamic fields only the closing parenthesis is added.
		if(this.mDynamicFields.size() > 0){
			//the poi table was modified lets append the categories and fields row
			builder.append(", ");
			Log.d(TAG, "buildRequestToCreateTable");

			for (Map.Entry<String, List<String>> category : this.mDynamicFields.entrySet()) {
				for (String poiTableField : category.getValue()) {
					builder.append(cleanColumnName(category.getKey(), poiTableField));
					builder.append(" TEXT, ");
				}
			}
			builder.deleteCharAt(builder.length()-2);
		}
		builder.append(')');

		Log.d(TAG, "PoiRequest : ", builder.toString());
		return builder.toString();
	}

	private void printToStringBuilder(StringBuilder builder, HerowPoiTableField[] fields, String key) {
		builder.append('\n');
		builder.append(key);
		builder.append(" : [");
		for (HerowPoiTableField poiTableField : fields) {
			builder.append(poiTableField);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append(']');
	}

	@Override
	public HashMap<String, List<String>> getDynamicFields() {
		return this.mDynamicFields;
	}

	//-------------------------------------------------------------
	//------parcelable
	//-------------------------------------------------------------

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<HerowPoiTableFieldsManagement> CREATOR = new Parcelable.Creator<HerowPoiTableFieldsManagement>() {
		@Override
		public HerowPoiTableFieldsManagement createFromParcel(Parcel source) {
			return new HerowPoiTableFieldsManagement(source);
		}

		@Override
		public HerowPoiTableFieldsManagement[] newArray(int size) {
			return new HerowPoiTableFieldsManagement[size];
		}
	};

	/**
	 * The maps must exist before reading, because readMap fills the map it is given rather than
	 * creating one.
	 */
	protected HerowPoiTableFieldsManagement(final Parcel in) {
		this.detailPoiFields = new HashMap<>();
		this.listPoiFields = new HashMap<>();
		this.mDynamicFields = new HashMap<>();
		readFromParcel(in, describeContents());
	}

	/**
	 * The read order mirrors writeToParcel: detail map, list map, dynamic map, detail list, list
	 * list, upkeep. The flat lists and upkeep are replaced by new lists, while the maps are filled
	 * in place.
	 */
	public void readFromParcel(final Parcel in, final int flags) {
		ClassLoader loaderField = HerowPoiTableField.class.getClassLoader();
		in.readMap(this.detailPoiFields, loaderField);
		in.readMap(this.listPoiFields, loaderField);
		in.readMap(this.mDynamicFields, String.class.getClassLoader());
		this.detailPoiFieldsList = in.readArrayList(loaderField);
		this.listPoiFieldsList = in.readArrayList(loaderField);
		this.upkeep = in.readArrayList(String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeMap(this.detailPoiFields);
		dest.writeMap(this.listPoiFields);
		dest.writeMap(this.mDynamicFields);
		dest.writeList(this.detailPoiFieldsList);
		dest.writeList(this.listPoiFieldsList);
		dest.writeList(this.upkeep);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
