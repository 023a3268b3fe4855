/*
 * Carries a notification manager class name and a PlaceNotification through an Android Parcel so a
 * background task can be rebuilt on the receiving side. writeToParcel writes the string first and
 * then the notification, and CREATOR reads them back in that same order, so changing one order
 * without the other would read the fields into the wrong types.
 */
package com.zenratec.connectplace.actions.notification.builder.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;

public class NotificationBackgroundTaskParameters implements Parcelable {

    public static final Creator<NotificationBackgroundTaskParameters> CREATOR = new Creator<NotificationBackgroundTaskParameters>() {
        @Override
        public NotificationBackgroundTaskParameters createFromParcel(Parcel parcel) {
            String className = parcel.readString();
            // PlaceNotification's own class loader is passed so the nested Parcelable can be found
            // and instantiated when the parcel is read.
            PlaceNotification placeNotification = parcel.readParcelable(PlaceNotification.class.getClassLoader());
            return new NotificationBackgroundTaskParameters(className, placeNotification);
        }

        @Override
        public NotificationBackgroundTaskParameters[] newArray(int size) {
            return new NotificationBackgroundTaskParameters[size];
        }
    };
    public final String className;
    public final PlaceNotification placeNotification;

    public NotificationBackgroundTaskParameters(String className, PlaceNotification placeNotification) {
        this.className = className;
        this.placeNotification = placeNotification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        // The incoming flags are passed on so the nested notification is written under the same
        // write options as this object.
        dest.writeParcelable(placeNotification, flags);
    }
}
