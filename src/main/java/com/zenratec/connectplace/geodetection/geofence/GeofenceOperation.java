/*
 * Works out which geofences to add and which to remove, then applies the change through the
 * location services geofencing client. The constructor compares the fences wanted for the nearest
 * places with the set recorded in GeofencesHolder. The object is its own completion, success and
 * failure listener, so the steps chain: doOperation removes stale ids, onComplete calls
 * afterRemove to add new fences, and onSuccess records the wanted set as current. The client and
 * the PendingIntent are cached in static fields shared by every operation. The object is
 * Parcelable so it can travel as the parameter of GeofenceRegistrationTask.
 */
package com.zenratec.connectplace.geodetection.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.collections.LimitedSizeSortedList;
import com.zenratec.connectplace.geodetection.helper.GeofencingHelper;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tasks.TaskManager;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GeofenceOperation implements OnCompleteListener<Void>, OnFailureListener, Parcelable, OnSuccessListener<Void> {

    private static final String TAG = GeofenceOperation.class.getSimpleName();

    /**
     * Using the same request code and intent with FLAG_UPDATE_CURRENT yields the same
     * PendingIntent each time. That is why removeGeofences(pendingIntent) targets the fences added
     * with it.
     */
    private static final int REQUEST_CODE = 123489314;
    private static PendingIntent geofencePendingIntent;
    private static GeofencingClient geofencingClient;

    /**
     * Ordered by GeofenceInformation.compareTo, so entries are added in id order.
     */
    private final TreeSet<GeofenceInformation> geofencesToAdd = new TreeSet<>();
    private final List<String> geofencesToRemove = new ArrayList<>();
    /**
     * Holds the full wanted set, which is what gets recorded as current. After a Parcel round trip
     * it holds only the entries that were in geofencesToAdd.
     */
    private final Set<GeofenceInformation> geofenceInformationSet = new HashSet<>();

    /**
     * True when no nearest place produced a geofence. doOperation then removes everything instead
     * of working out a difference.
     */
    private boolean geofenceListEmpty;

    /**
     * Reads in the order writeToParcel writes: the flag byte, the count and entries to add, then
     * the count and ids to remove.
     */
    private GeofenceOperation(Parcel in) {
        this.geofenceListEmpty = in.readByte() > 0;

        int size = in.readInt();
        ClassLoader cl = GeofenceInformation.class.getClassLoader();
        for (int i = 0; i < size; i++) {
            GeofenceInformation g = in.readParcelable(cl);
            geofencesToAdd.add(g);
            geofenceInformationSet.add(g);
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String g = in.readString();
            geofencesToRemove.add(g);
        }
    }

    /**
     * Each nearest place gives two wanted fences, ENTER and EXIT. Example: current holds p1_1,
     * p1_2, p2_1 and p2_2, and the nearest places are p2 and p3. The result removes p1_1 and p1_2
     * and adds p3_1 and p3_2. Matching uses the id only, so a current fence with the same id but
     * another radius counts as present.
     */
    public GeofenceOperation(LimitedSizeSortedList<GeographicPlaceLocation> nearestPlaces) {
        Logger.d(TAG, "GeofenceOperation, nearestPlaces= " + nearestPlaces);
        Set<GeofenceInformation> currentGeofences = GeofencesHolder.INSTANCE.currentGeofences;
        Logger.d(TAG, "GeofenceOperation, currentGeofences: " + currentGeofences);

        for (GeographicPlaceLocation nearestPlace : nearestPlaces) {
            geofenceInformationSet.add(new GeofenceInformation(nearestPlace, Geofence.GEOFENCE_TRANSITION_ENTER));
            geofenceInformationSet.add(new GeofenceInformation(nearestPlace, Geofence.GEOFENCE_TRANSITION_EXIT));
        }

        // The holder's set is read once, here. Changes made to it later do not reach this
        // operation.
        for (GeofenceInformation geofenceInfo : currentGeofences) {
            if (!geofenceInformationSet.contains(geofenceInfo)) {
                geofencesToRemove.add(geofenceInfo.id());
            }
        }

        for (GeofenceInformation geofenceInfo : geofenceInformationSet) {
            if (!currentGeofences.contains(geofenceInfo)) {
                geofencesToAdd.add(geofenceInfo);
            }
        }

        // empty when there is no nearest place
        this.geofenceListEmpty = geofenceInformationSet.isEmpty();
    }

    /**
     * Fills the static client and PendingIntent fields that afterRemove and stopGeofences rely on,
     * so it must run first.
     */
    public void doOperation(Context context) {
        GeofencingClient geofencingClient = geofencingClient(context);
        PendingIntent pendingIntent = geofencePendingIntent(context);

        Logger.d(TAG, "doOperation");

        Logger.d(TAG, "geofenceListEmpty: " + geofenceListEmpty);

        // remove all geofences since there is no nearest place
        if (geofenceListEmpty) {
            // Removes every fence tied to the shared PendingIntent and records an empty current
            // set at once, without waiting for the result.
            geofencingClient.removeGeofences(pendingIntent);
            GeofencesHolder.INSTANCE.updateCurrent(geofenceInformationSet);
            return;
        }

        Logger.d(TAG, "geofencesToRemove.isEmpty(): " + geofencesToRemove.isEmpty());

        // remove geofences if needed and add new geofences
        if (geofencesToRemove.isEmpty()) {
            afterRemove();
        } else {
            // onComplete fires whether the removal succeeds or fails, so the additions are
            // attempted either way.
            geofencingClient.removeGeofences(geofencesToRemove)
                    .addOnCompleteListener(this);
        }
    }

    private void afterRemove() {
        List<Geofence> geofences = new ArrayList<>();

        Logger.d(TAG, "afterRemove, addGeofences, geofencesToAdd: " + geofencesToAdd.size());

        for (GeofenceInformation geofenceInformation : geofencesToAdd) {

            Logger.d(TAG, "geofenceInformation: " + geofenceInformation);

            // Fences that GeofencingHelper returns as null are skipped.
            Geofence geofence = geofenceInformation.toGeofence();
            if (geofence != null) {
                geofences.add(geofence);
            }
        }

        Logger.d(TAG, "geofences.isEmpty(): " + geofences.isEmpty());

        // add geofences list if not already done
        if (!geofences.isEmpty()) {
            Logger.d(TAG, "addGeofences");

            geofencingClient.addGeofences(GeofencingHelper.buildGeofencesRequest(geofences), geofencePendingIntent(TaskManager.INSTANCE.applicationContext()))
                    .addOnSuccessListener(this)
                    .addOnFailureListener(this);
        } else {
            // When there is nothing to add, the wanted set becomes the current set without calling
            // the client.
            GeofencesHolder.INSTANCE.updateCurrent(geofenceInformationSet);
        }
    }

    private void stopGeofences() {
        // Does nothing if doOperation never created the client.
        if (geofencingClient != null) {
            geofencingClient.removeGeofences(geofencePendingIntent(TaskManager.INSTANCE.applicationContext()));
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        afterRemove();
    }

    @Override
    public void onSuccess(Void aVoid) {
        GeofencesHolder.INSTANCE.updateCurrent(geofenceInformationSet);
    }

    @Override
    public void onFailure(Exception e) {
        // Both branches stop all fences and clear the recorded set. Only status code 1001 also
        // queues the whole wanted set for adding and enqueues this object again.
        final int statusCode = ((ApiException) e).getStatusCode();

        if (statusCode != 1001) {
            stopGeofences();
            GeofencesHolder.INSTANCE.updateCurrent(new HashSet<GeofenceInformation>());
        } else {
            stopGeofences();
            GeofencesHolder.INSTANCE.updateCurrent(new HashSet<GeofenceInformation>());
            // The holder is now empty, so every wanted fence has to be added again. The ids in
            // geofencesToRemove are kept, so the retry removes them first.
            geofencesToAdd.addAll(geofenceInformationSet);

            // Reinitiate geofencing
            TaskFlowKt.taskFlow(new GeofenceRegistrationTask())
                    .parameters(this)
                    .enqueue();
        }
    }

    private static GeofencingClient geofencingClient(Context context) {
        Logger.d(TAG, "geofencingClient");
        // Created on the first call and reused after that. Later context arguments are ignored.
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        return geofencingClient;
    }

    private static PendingIntent geofencePendingIntent(Context context) {
        Logger.d(TAG, "geofencingClient");

        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }

        Intent intent = new Intent(context, GeofencingBroadcastReceiver.class);
        intent.setAction(GeofencingBroadcastReceiver.ACTION_RECEIVE_GEOFENCE);

        geofencePendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The wanted set is not written. The reading constructor rebuilds it from the entries to
        // add.
        out.writeByte((byte) (geofenceListEmpty ? 1 : 0));
        out.writeInt(geofencesToAdd.size());
        for (GeofenceInformation geofenceInformation : geofencesToAdd) {
            out.writeParcelable(geofenceInformation, flags);
        }
        out.writeInt(geofencesToRemove.size());
        for (String geofenceInformation : geofencesToRemove) {
            out.writeString(geofenceInformation);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof GeofenceOperation)) {
            return false;
        }

        GeofenceOperation r = (GeofenceOperation) o;

        if (geofenceListEmpty != r.geofenceListEmpty) {
            return false;
        }

        if (geofencesToRemove.size() != r.geofencesToRemove.size()) {
            return false;
        }
        if (!geofencesToRemove.containsAll(r.geofencesToRemove)) {
            return false;
        }

        if (geofencesToAdd.size() != r.geofencesToAdd.size()) {
            return false;
        }
        return geofencesToAdd.containsAll(r.geofencesToAdd);
    }

    @Override
    public String toString() {
        return "GeofenceOperation [" +
                " geofenceListEmpty=" + geofenceListEmpty +
                ", geofencesToAdd=" + geofencesToAdd +
                ", geofencesToRemove=" + geofencesToRemove + " ]";
    }

    public final static Parcelable.Creator<GeofenceOperation> CREATOR = new Parcelable.Creator<GeofenceOperation>() {

        @Override
        public GeofenceOperation createFromParcel(Parcel in) {
            return new GeofenceOperation(in);
        }

        @Override
        public GeofenceOperation[] newArray(int size) {
            return new GeofenceOperation[size];
        }
    };
}
