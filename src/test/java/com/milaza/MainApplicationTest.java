/*
 * The application is checked as Robolectric builds it from the manifest: the singleton, the SDK
 * setup done in onCreate, the React host's package list, and MainActivity's layout. Native modules
 * are fetched by their JavaScript name through module() and called with an Answer. Because Answer
 * keeps only the latest resolved or rejected value, one instance is reused across calls and each
 * assertion reads the call just before it.
 */
package com.milaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.milaza.tsNative.DeviceIdModule;
import com.milaza.tsNative.MilaZaPackage;
import com.milaza.tsNative.NotificationManagerModule;
import com.milaza.tsNative.SharedPreferencesModule;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start (MainApplication from the manifest, MainActivity) and the native modules JavaScript reaches
 * through the React host's packages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** What JavaScript gets back from a module method. */
    static class Answer implements Promise {
        /**
         * Overwritten on every call; a rejection is stored as "rejected " plus the code, so a
         * failed call shows up as a value mismatch.
         */
        Object last;

        @Override
        public void resolve(Object value) {
            last = value;
        }

        @Override
        public void reject(String code, String message) {
            last = "rejected " + code;
        }
    }

    /**
     * The cast holds because Robolectric creates the application class the manifest names.
     */
    static MainApplication app() {
        return (MainApplication) ApplicationProvider.getApplicationContext();
    }

    /** The module JavaScript reaches under this name. */
    @SuppressWarnings("unchecked")
    static <T extends NativeModule> T module(String name) {
        // The caller's variable type fixes T, so naming the wrong module fails with a
        // ClassCastException at the assignment.
        return (T) app().getReactGateway().getReactNativeHost().getNativeModule(name);
    }

    @Test
    public void onCreateInitializesTheSdkAndTheReactHostAndMainActivityShowsItsLayout() {
        assertSame(app(), MainApplication.getInstance());
        HerowInitializer sdk = HerowInitializer.getInstance();
        assertSame(app(), sdk.getApplicationContext());
        // onCreate must leave the SDK on the PROD url type, logged in with the build's configured
        // id.
        assertEquals(Url.UrlType.PROD, UrlOption.getInstance().getUrlDefaultType());
        assertEquals(BuildConfig.TSZenratecID, HerowUserConnect.getInstance().getLogin());
        // synchronize() was called: the first synchronization is scheduled.
        assertTrue(sdk.getSdkSynchroStatus().isWorkInProgress());

        List<ReactPackage> packages = app().getReactGateway().getReactNativeHost().getPackages();
        // The count pins the whole package list: adding or removing a package in the host means
        // updating it, and MilaZaPackage must stay first.
        assertEquals(28, packages.size());
        assertTrue(packages.get(0) instanceof MilaZaPackage);
        // Each lookup goes through the host by name, and the module must report that same name
        // back.
        for (String name : new String[]{"DeviceId", "SharedPreferencesModule", "NotificationManagerModule", "FirebaseSupport", "TSDeepLink"}) {
            assertEquals(name, module(name).getName());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content root must hold a single FrameLayout.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void deviceIdAndNotificationModulesAnswerFromTheSystem() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        Answer answer = new Answer();
        DeviceIdModule deviceId = module("DeviceId");
        deviceId.getId(answer);
        assertEquals("a1b2c3d4e5f60708", answer.last);

        NotificationManagerModule notifications = module("NotificationManagerModule");
        // Running false before true means an answer left over from the previous round cannot pass.
        for (boolean enabled : new boolean[]{false, true}) {
            shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
            notifications.areNotificationsEnabled(answer);
            assertEquals(enabled, answer.last);
        }
    }

    @Test
    public void sharedPreferencesModuleReadsAndDeletesInWhatNowPreferences() {
        SharedPreferences preferences = app().getSharedPreferences("WhatNowPreferences", Context.MODE_PRIVATE);
        preferences.edit().putString("token", "t-1").putBoolean("onboarded", true).commit();
        // A key stored in a different preferences file must stay invisible to the module.
        app().getSharedPreferences("OtherPreferences", Context.MODE_PRIVATE).edit().putString("other", "x").commit();
        SharedPreferencesModule module = module("SharedPreferencesModule");
        Answer answer = new Answer();

        module.getString("token", answer);
        assertEquals("t-1", answer.last);
        module.getString("other", answer);
        // A key the module cannot find resolves null rather than rejecting.
        assertNull(answer.last);
        module.getBoolean("onboarded", false, answer);
        assertEquals(true, answer.last);
        // For an absent key, the given default comes back; trying both defaults rules out a fixed
        // constant.
        module.getBoolean("absent", true, answer);
        assertEquals(true, answer.last);
        module.getBoolean("absent", false, answer);
        assertEquals(false, answer.last);
        module.contains("token", answer);
        assertEquals(true, answer.last);

        // delete resolves true and removes the key from the underlying file, so the preferences
        // object and contains both see it gone.
        module.delete("token", answer);
        assertEquals(true, answer.last);
        assertFalse(preferences.contains("token"));
        module.contains("token", answer);
        assertEquals(false, answer.last);
    }
}
