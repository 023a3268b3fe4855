/*
 * Turns a list of identifier strings into a JSON array written to an output stream, and can be
 * carried in a Parcel. writeToParcel writes the list as strings, and CREATOR reads them back in
 * the same order into a new instance. writeData serializes the list with the shared Gson from
 * GsonProvider, then flushes and closes its writer.
 */
package com.zenratec.herow.handler;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.util.IOUtilities;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UploadHandlerAccessIdentifiers implements DataWriter {

    private static final String TAG = "UploadBeaconsHandler";

    private final List<String> identifiersList;

    private BufferedWriter bufferWriter;

    /**
     * createFromParcel reads the string list in the same form that writeToParcel wrote it.
     */
    public static final Parcelable.Creator<UploadHandlerAccessIdentifiers> CREATOR = new Parcelable.Creator<UploadHandlerAccessIdentifiers>() {
        @Override
        public UploadHandlerAccessIdentifiers createFromParcel(final Parcel source) {
            final List<String> ids = new ArrayList<>();
            source.readStringList(ids);
            return new UploadHandlerAccessIdentifiers(ids);

        }

        @Override
        public UploadHandlerAccessIdentifiers[] newArray(final int size) {
            return new UploadHandlerAccessIdentifiers[size];
        }
    };

    /**
     * The list passed in is stored as it is, not copied, so later changes to it show in
     * getIdentifiers and writeData.
     */
    public UploadHandlerAccessIdentifiers(final List<String> ids) {
        identifiersList = ids;
    }

    public UploadHandlerAccessIdentifiers(final String identifier) {
        identifiersList = new ArrayList<>();
        identifiersList.add(identifier);
    }

    /**
     * Returns the first identifier; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public String getIdentifier() {
        return identifiersList.get(0);
    }

    public List<String> getIdentifiers() {
        return identifiersList;
    }

    @Override
    public void writeData(final OutputStream out) {
        final Gson gson = GsonProvider.gson;
        try {
            bufferWriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            // A list holding "a" and "b" is written as the JSON array ["a","b"].
            gson.toJson(identifiersList, bufferWriter);
        } finally {
            // The flush comes before the close so that the buffered JSON reaches the caller's
            // stream.
            IOUtilities.flushStream(bufferWriter);
            IOUtilities.closeStream(bufferWriter);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeStringList(identifiersList);
    }
}
