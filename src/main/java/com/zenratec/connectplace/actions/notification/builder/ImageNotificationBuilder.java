/*
 * Turns a PlaceNotificationImage into a notification. generateNotificationBuilder fills a
 * NotificationCompat.Builder taken from NotificationChannelParameters with the title, text, small
 * icon, ticker and large icon, plus the expanded style chosen by buildStyle. generateIntentPackage
 * builds the Intent to open when the notification is tapped. Bitmaps arrive ready-made inside the
 * PlaceNotificationImage, so nothing is loaded here. A literal backslash-n pair in the description
 * counts as a line break: it shows as " / " in single-line text and as separate lines in an inbox
 * style.
 */
package com.zenratec.connectplace.actions.notification.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationBuilder;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.notification.NotificationChannelParameters;

public class ImageNotificationBuilder implements NotificationBuilder {

    private static final String TAG = "ImageNotificationBuilderImageNotificationBuilderImageNotificationBuilderImageNotificationBuilder";

    private final NotificationChannelParameters notificationChannelParameters;

    private final Context context;
    private final int iconNotifAndroid4;
    private final int iconNotifAfterAndroid4;

    /**
     * Keeps the application context rather than the caller's, and uses it later for package
     * lookups. generateNotificationBuilder picks one of the two icon resources by SDK level.
     */
    public ImageNotificationBuilder(Context context, @DrawableRes int iconNotifAndroid4, @DrawableRes int iconNotifAfterAndroid4) {
        this.context = context.getApplicationContext();
        this.iconNotifAndroid4 = iconNotifAndroid4;
        this.iconNotifAfterAndroid4 = iconNotifAfterAndroid4;
        notificationChannelParameters = new NotificationChannelParameters(context);
    }

    @Override
    public NotificationCompat.Builder generateNotificationBuilder(PlaceNotificationImage placeNotificationImage) {
        Logger.d(TAG, "generateNotificationBuilder for placeNotificationImage: " + placeNotificationImage);

        PlaceNotification placeNotification = placeNotificationImage.getPlaceNotification();
        NotificationCompat.Builder withImageBuilder = notificationChannelParameters.initNotificationBuilder();

        notificationChannelParameters.turnOnLockScreen();

        // default
        withImageBuilder.setAutoCancel(true);

        withImageBuilder.setContentTitle(placeNotification.getTitle());
        // A description such as Open\nNow, written with a literal backslash and n, becomes "Open /
        // Now". With no description the text is set to an empty string rather than left unset.
        withImageBuilder.setContentText(placeNotification.hasDescription() ? placeNotification.getDescription().replace("\\n", " / ") : "");
        // Devices below Lollipop get the first icon and all later ones get the second.
        withImageBuilder.setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? iconNotifAndroid4 : iconNotifAfterAndroid4);

        // The ticker falls back from the text-to-speech text to the description, then to the
        // title. If none of them exists, no ticker is set.
        if (placeNotification.hasTextToSpeech()) {
            withImageBuilder.setTicker(placeNotification.getTextToSpeech());
        } else {
            if (placeNotification.hasDescription()) {
                withImageBuilder.setTicker(placeNotification.getDescription());
            } else {
                if (placeNotification.hasTitle()) {
                    withImageBuilder.setTicker(placeNotification.getTitle());
                }
            }
        }

        // The large icon prefers the downloaded thumbnail and uses the full image only when the
        // notification has no thumbnail URL.
        if (placeNotification.hasImage()) {
            if (placeNotification.hasThumbnail()) {
                withImageBuilder.setLargeIcon(placeNotificationImage.getThumbnailBitmap());
            } else {
                withImageBuilder.setLargeIcon(placeNotificationImage.getImageBitmap());
            }
        }

        // buildStyle can return null, and that null is passed straight to setStyle.
        NotificationCompat.Style style = buildStyle(placeNotificationImage);
        withImageBuilder.setStyle(style);

        return withImageBuilder;
    }

    /**
     * Chooses the expanded layout. It returns a big picture when the image bitmap is present,
     * otherwise an inbox or big-text layout built from the description, or null when neither
     * applies.
     */
    @SuppressLint("NewApi")
    @Nullable
    protected NotificationCompat.Style buildStyle(PlaceNotificationImage placeNotificationImage) {
        PlaceNotification placeNotification = placeNotificationImage.getPlaceNotification();
        if (placeNotificationImage.hasImage()) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(placeNotificationImage.getImageBitmap());
            // Without a thumbnail, the collapsed large icon is the image itself, so the expanded
            // view clears it instead of repeating the big picture.
            if (!placeNotification.hasThumbnail()) {
                style.bigLargeIcon((android.graphics.Bitmap) null); // in fact remove large icon
            }
            return placeNotification.hasDescription() ? style.setSummaryText(placeNotification.getDescription().replace("\\n", " / ")) : style;
        } else {
            if (placeNotification.hasDescription()) { // Big text style
                String text = placeNotification.getDescription();
                if (text.contains("\\n")) { // Deduce as inboxStyle from \n
                    // The regex matches the literal backslash-n pair, so A\nB\nC gives three inbox
                    // lines: A, B and C.
                    String[] strings = text.split("\\\\n");
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (String string : strings) {
                        inboxStyle.addLine(string);
                    }
                    return inboxStyle;
                } else if (AndroidVersions.atLeastNougat) {
                    return new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(placeNotification.getTitle());
                }
            }
            return null;
        }
    }

    @Override
    public Intent generateIntentPackage(PlaceNotificationImage placeNotificationImage) {
        Logger.d(TAG, "generateIntentPackage for placeNotificationImage: " + placeNotificationImage);

        PlaceNotification placeNotification = placeNotificationImage.getPlaceNotification();
        return buildPendingIntent(placeNotification);
    }

    /**
     * Returns the app's own launch intent, replaced by an ACTION_VIEW intent on the deep link when
     * one exists. If the package has no launch activity, the result is null and the deep link is
     * not used.
     */
    protected Intent buildPendingIntent(PlaceNotification placeNotification) {
        Intent intentPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intentPackage == null) {
            Logger.e(TAG, "no intent package to associate to the notification. that's really strange.");
        } else {
            if (placeNotification.hasDeepLink()) {
                intentPackage = new Intent(Intent.ACTION_VIEW, Uri.parse(placeNotification.getDeepLink()));
            } else {
                intentPackage.addCategory(Intent.CATEGORY_HOME);
            }
            // setFlags replaces any flags the launch intent already carried, leaving NEW_TASK
            // alone.
            intentPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intentPackage;
    }
}
