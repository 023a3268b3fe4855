/*
 * Serializes a batch of live events as the body of the upload request and can travel in a Parcel.
 * writeData builds a JSON object whose "events" array holds each event's toJson output and writes
 * it as UTF-8; the Parcel constructor and writeToParcel carry the same list.
 */
package com.zenratec.herow.detection.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.placedetection.model.LiveEvent;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.util.IOUtilities;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadLiveEvent implements DataWriter {

    private final String TAG = UploadLiveEvent.class.getSimpleName();

    private final List<LiveEvent> liveEvents;

    public UploadLiveEvent(List<LiveEvent> liveEvents) {
        this.liveEvents = liveEvents;
    }

    /**
     * Example: two events give {"events":[{...},{...}]}. On a JSONException the stack trace is
     * printed and the "events" key is never added, so the body is {}.
     */
    private String generateInput() {
        JSONObject globalJsonObject = new JSONObject();
        try {
            JSONArray liveEventJsonArray = new JSONArray();

            for (LiveEvent liveEvent : liveEvents) {
                JSONObject liveEventJsonObject = liveEvent.toJson();
                liveEventJsonArray.put(liveEventJsonObject);
            }

            globalJsonObject.put("events", liveEventJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = "" + globalJsonObject.toString();
        Logger.d(TAG, "result: " + result);
        return result;
    }

    @Override
    public void writeData(OutputStream out) {
        BufferedWriter writer = null;
        try {
            // BufferedWriter and OutputStreamWriter close the stream they wrap, so closing this
            // writer ends the caller's stream as well.
            writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            writer.write(generateInput());
        } catch (IOException e) {
            // An IOException is only logged; the caller gets no signal of the failure.
            Logger.d(TAG, e.getMessage());
        } finally {
            // Flushing comes first so buffered text reaches the stream before the close, and both
            // run even if writing failed.
            IOUtilities.flushStream(writer);
            IOUtilities.closeStream(writer);
        }
    }

    //===================================================
    //PARCELABLE
    //===================================================
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with writeTypedList and read back with createTypedArrayList and
        // LiveEvent.CREATOR, so the two must stay in matching form.
        dest.writeTypedList(this.liveEvents);
    }

    @Override
    public String toString() {
        return "UploadLiveEvent [ " +
                "liveEvents=" + liveEvents +
                " ]";
    }

    protected UploadLiveEvent(Parcel in) {
        this.liveEvents = in.createTypedArrayList(LiveEvent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UploadLiveEvent> CREATOR = new Parcelable.Creator<UploadLiveEvent>() {
        @Override
        public UploadLiveEvent createFromParcel(Parcel source) {
            return new UploadLiveEvent(source);
        }

        @Override
        public UploadLiveEvent[] newArray(int size) {
            return new UploadLiveEvent[size];
        }
    };
}
