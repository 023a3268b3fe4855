/*
 * Backs DataHolder with one Android SharedPreferences file, opened in private mode by name through
 * the application context. Getters read the SharedPreferences directly, while every put, remove,
 * clear and saveObject goes to a single Editor created at construction. Those changes therefore
 * stay invisible to getters and unsaved until apply() is called. Objects are kept as JSON strings
 * made and parsed by the shared Gson from GsonProvider.
 */
package com.zenratec.connectplace.common.utils.dataholder;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class DataHolderSharedPreferences implements DataHolder {

	private Context applicationContext;
	private Gson gson;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public DataHolderSharedPreferences(Context applicationContext, String sharedPreferenceName) {
		// Holding the application context avoids keeping a shorter-lived one, such as an Activity,
		// alive with this holder.
		this.applicationContext = applicationContext.getApplicationContext();
		loadSharedPreferences(sharedPreferenceName);
		this.gson = GsonProvider.gson;
	}

	private void loadSharedPreferences(String sharedPreferenceName) {
		this.sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
		this.editor = sharedPreferences.edit();
	}

	@Override
	public boolean contains(String key) {
		return sharedPreferences.contains(key);
	}

	@Override
	public void apply() {
		editor.apply();
	}

	@Override
	public void clear() {
		// The clear is only staged in the editor; on apply the editor performs it before any puts
		// in the same batch, whatever their call order.
		editor.clear();
	}

	@Override
	public void putFloat(String key, float value) {
		editor.putFloat(key, value);
	}

	@Override
	public float getFloat(String key) {
		// A missing key yields 0f; the other one-argument number getters use 0 and getBoolean uses
		// false.
		return sharedPreferences.getFloat(key, 0f);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		return sharedPreferences.getFloat(key, defaultValue);
	}

	@Override
	public void putInt(String key, int value) {
		editor.putInt(key, value);
	}

	@Override
	public int getInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return sharedPreferences.getInt(key, defaultValue);
	}

	@Override
	public void putLong(String key, long value) {
		editor.putLong(key, value);
	}

	@Override
	public long getLong(String key) {
		return sharedPreferences.getLong(key, 0);
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return sharedPreferences.getLong(key, defaultValue);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	@Override
	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	@Override
	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	@Override
	public String getString(String key) {
		return sharedPreferences.getString(key, "");
	}

	@Override
	public String getString(String key, String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}

	@Override
	public <T> T loadObject(String key, Class<T> clazz) {
		return loadObject(key, clazz, null);
	}

	@Override
	public <T> T loadObject(String key, Class<T> clazz, T defaultValue) {
		// A null default tells a missing key apart, in which case defaultValue is returned without
		// calling Gson; a key holding a non-String value makes getString throw ClassCastException.
		final String jsonObject = sharedPreferences.getString(key, null);
		if (jsonObject == null) {
			return defaultValue;
		}
		return gson.fromJson(jsonObject, clazz);
	}

	@Override
	public <T> T loadObject(String key, Type type) {
		// Here a missing key always gives null, as this overload takes no default.
		final String jsonObject = sharedPreferences.getString(key, null);
		if (jsonObject == null) {
			return null;
		}
		return gson.fromJson(jsonObject, type);
	}

	@Override
	public void remove(String key) {
		editor.remove(key);
	}

	@Override
	public void saveObject(String key, Object object) {
		// A null object is skipped, so saving null leaves any earlier value under the key in
		// place.
		if (object != null) {
			editor.putString(key, gson.toJson(object));
		}
	}

}
