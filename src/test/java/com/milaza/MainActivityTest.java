/*
 * MainActivity is driven through Robolectric controllers and observed from outside. The initial
 * URL is read through the TSDeepLink module with an Answer promise. Permission results are
 * observed through a listener registered via the image picker callback interface. The first case
 * depends on each new activity or new intent changing the URL the module reports.
 */
package com.milaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.modules.core.PermissionListener;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.milaza.MainApplicationTest.Answer;
import com.milaza.tsNative.TSDeepLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity: the link that opened it (as JavaScript reads it through TSDeepLink), a new intent, and
 * permission results relayed to the image picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh Answer per call means the value returned comes only from this getInitialUrl call; a
     * rejection would come back as "rejected " plus its code and fail the comparison.
     */
    private static String initialUrl() {
        Answer answer = new Answer();
        TSDeepLink deepLink = MainApplicationTest.module("TSDeepLink");
        deepLink.getInitialUrl(answer);
        return (String) answer.last;
    }

    @Test
    public void theLinkThatOpenedTheActivityReachesJavaScriptAndANewIntentReplacesIt() {
        // With no link, both before any activity and after a plain launch, the module resolves the
        // string "null" rather than a null reference.
        assertEquals("null", initialUrl());
        Robolectric.buildActivity(MainActivity.class,
                MainApplicationTest.app().getPackageManager().getLaunchIntentForPackage("com.milaza")).setup();
        assertEquals("null", initialUrl());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("milaza://event/42"));
        // The manifest's deep link filter leads the link to MainActivity.
        assertEquals(MainActivity.class.getName(),
                MainApplicationTest.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setup() carries the activity through creation and resume before the URL is read, so it
        // reflects this intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("milaza://event/42", initialUrl());

        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("milaza://place/7"));
        // newIntent delivers the link to the running activity; the activity must adopt it as
        // getIntent(), and the module must then report it.
        controller.newIntent(next);
        assertSame(next, controller.get().getIntent());
        assertEquals("milaza://place/7", initialUrl());
    }

    @Test
    public void permissionResultsGoToTheListenerTheImagePickerRegistered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No listener yet: the result only goes to the activity.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{0});
        final List<Object[]> results = new ArrayList<>();
        ((OnImagePickerPermissionsCallback) activity).setPermissionListener(new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                return results.add(new Object[]{requestCode, permissions, grantResults});
            }
        });

        // Request code 2 and a denied result (-1) set this call apart from the earlier one, made
        // before any listener existed.
        activity.onRequestPermissionsResult(2, new String[]{"android.permission.CAMERA"}, new int[]{-1});

        // Exactly one recorded call shows the earlier result was not held back and replayed, and
        // the checks below show the arguments arrive unchanged.
        assertEquals(1, results.size());
        assertEquals(2, results.get(0)[0]);
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, (String[]) results.get(0)[1]);
        assertArrayEquals(new int[]{-1}, (int[]) results.get(0)[2]);
    }
}
