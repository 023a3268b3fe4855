/*
 * Writes a GRPDUser as a UTF-8 JSON request body for the task manager upload, and can itself
 * travel in a Parcel by nesting the user's own parcel form.
 */
package com.zenratec.herow.optin;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.util.IOUtilities;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class UploadGrpdUser implements DataWriter {

    private final String TAG = "UploadGrpdUser";
    private GRPDUser grpdUser;
    private Gson gson = GsonProvider.gson;

    public UploadGrpdUser(GRPDUser grpdUser) {
        this.grpdUser = grpdUser;
    }

    @Override
    public void writeData(OutputStream outputStream) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            gson.toJson(grpdUser, writer);
            // The user is serialized a second time only for this log line, so the logged text
            // matches what was written.
            Logger.d(TAG, "parameters: %s", gson.toJson(grpdUser));
        } finally {
            // Flushing before closing pushes buffered bytes to the stream even when serialization
            // throws part way through.
            IOUtilities.flushStream(writer);
            IOUtilities.closeStream(writer);
        }
    }

    public static final Creator<UploadGrpdUser> CREATOR = new Creator<UploadGrpdUser>() {
        public UploadGrpdUser createFromParcel(Parcel input) {
            // The GRPDUser class loader is passed so the nested parcelable can be recreated.
            Parcelable grpdUser = input.readParcelable(GRPDUser.class.getClassLoader());
            return new UploadGrpdUser((GRPDUser) grpdUser);
        }

        public UploadGrpdUser[] newArray(int length) {
            return new UploadGrpdUser[length];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(grpdUser, flags);
    }
}
