package com.zenratec.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the shared preferences file of the library, where the fields marked with
 * {@link SharedPreferenceItem} are kept. initInstance must run when the application starts; a
 * later call returns the first instance.
 */
public final class SharedPreferencesManager {

    private static final String PREFERENCES_NAME = "SharedPreferencesManager";

    private static SharedPreferencesManager INSTANCE;

    private final SharedPreferences sharedPreferences;

    private SharedPreferencesManager(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesManager initInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SharedPreferencesManager(context);
        }
        return INSTANCE;
    }
}
