/*
 * Localised string made of a default value and a map from language code to text; getValue picks
 * the entry for the device's current language and falls back to the default.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class StringI18n implements Parcelable {

    private String defaultValue;

    private HashMap<String, String> i18n = new HashMap<>();

    public StringI18n() {
    }

    private StringI18n(Parcel in) {
        readFromParcel(in);
    }

    public String getValue() {
        // The key is the language code of the default locale, for example "fr" for a French
        // locale; a missing or zero-length entry falls back to defaultValue.
        String val = i18n.get(Locale.getDefault().getLanguage());
        return TextUtils.isEmpty(val) ? defaultValue : val;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultValue);
        dest.writeMap(i18n);
    }

    public void readFromParcel(Parcel in) {
        defaultValue = in.readString();
        // Replaces the map with the one read from the parcel, reading in the same order
        // writeToParcel wrote.
        i18n = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<StringI18n> CREATOR = new Creator<StringI18n>() {
        @Override
        public StringI18n createFromParcel(Parcel in) {
            return new StringI18n(in);
        }

        @Override
        public StringI18n[] newArray(int size) {
            return new StringI18n[size];
        }
    };
}
