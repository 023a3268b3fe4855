/*
 * Declares a typed key-value store: put and get pairs for float, int, long, boolean and String
 * values, object save and load by Class or Type, and contains, remove, clear and apply.
 * Single-argument getters take no default, so the value for a missing key is left to each
 * implementation.
 */
package com.zenratec.connectplace.common.utils.dataholder;

import java.lang.reflect.Type;

public interface DataHolder extends GenericHolder {

	@Override
	void apply();

	@Override
	void clear();

	boolean contains(String key);

	void putFloat(String key, float value);

	float getFloat(String key);

	float getFloat(String key, float defaultValue);

	void putInt(String key, int value);

	int getInt(String key);

	int getInt(String key, int defaultValue);

	void putLong(String key, long value);

	long getLong(String key);

	long getLong(String key, long defaultValue);

	void putBoolean(String key, boolean value);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	void putString(String key, String value);

	String getString(String key);

	String getString(String key, String defaultValue);

	<T> T loadObject(String key, Type type);

	<T> T loadObject(String key, Class<T> clazz);

	<T> T loadObject(String key, Class<T> clazz, T defaultValue);

	void remove(String key);

	void saveObject(String key, Object value);

}
