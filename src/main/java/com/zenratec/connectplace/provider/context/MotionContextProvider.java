/*
 * Turns activity-recognition transitions from Google Play services into MotionContext values and
 * sends them to registered listeners. The constructor builds one request with an enter and an exit
 * transition for each tracked motion type. start registers that request with a broadcast
 * PendingIntent, and stop removes it. Results are passed into update, which replaces the last
 * context and notifies. Load and save keep the last context in a DataHolder under one key.
 * Parameters start disabled, so isEnabled and load do nothing useful until updateParameters
 * supplies enabled ones.
 */
package com.zenratec.connectplace.provider.context;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.provider.context.model.BaseParameters;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.connectplace.provider.context.model.motion.MotionBroadcastReceiver;
import com.zenratec.connectplace.provider.context.model.motion.MotionContext;
import com.zenratec.connectplace.provider.context.model.motion.MotionTransition;
import com.zenratec.connectplace.provider.context.model.motion.MotionType;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MotionContextProvider implements ContextProvider<MotionContext>, ParameterUpdater<BaseParameters> {

    public static final String DATA_MOTION_CONTEXT = "com.zenratec.motionContext";

    private static final String TAG = "MotionContextProvider";
    private android.content.Context context;
    private PendingIntent pendingIntent;
    private ActivityTransitionRequest request;
    private final List<ActivityTransition> transitions;
    private final List<ContextListener<MotionContext>> contextListeners;

    private MotionContext lastMotionContext;

    private BaseParameters motionParameters;

    public MotionContextProvider(android.content.Context context) {
        this.context = context;
        this.contextListeners = new ArrayList<>();
        // Disabled until updateParameters supplies other parameters.
        this.motionParameters = new BaseParameters(false);
        this.transitions = new ArrayList<>();
        buildTransitions();
        request = new ActivityTransitionRequest(transitions);
    }

    private void buildTransitions() {
        for (MotionType mType : MotionType.values()) {
            // TILTING and UNKNOWN get no transitions, so only the remaining types can ever show up
            // in update.
            if (mType != MotionType.TILTING && mType != MotionType.UNKNOWN) {
                transitions.add(new ActivityTransition.Builder().setActivityType(MotionType.getDetectedActivity(mType)).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
                transitions.add(new ActivityTransition.Builder().setActivityType(MotionType.getDetectedActivity(mType)).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // The Play services permission and, on Android 10 and later, the platform
        // ACTIVITY_RECOGNITION permission must be granted, in addition to the parameters being enabled.
        if (ActivityCompat.checkSelfPermission(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Reached only when both permission checks pass.
        return this.motionParameters.isEnabled();
    }

    @Override
    public void start() {
        pendingIntent = getPendingIntent();
        // Registration is asynchronous; success or failure is only logged, so a failed start
        // leaves no state set here.
        Task<Void> task = ActivityRecognition.getClient(context).requestActivityTransitionUpdates(this.request, pendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d(TAG, "motionProvider is started");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.e(TAG, "onFailure: " + e.getMessage());
            }
        });
    }

    @Override
    public void stop() {
        pendingIntent = getPendingIntent();
        // Removal is asynchronous; the PendingIntent is only cancelled once removal succeeds.
        Task<Void> task = ActivityRecognition.getClient(context).removeActivityTransitionUpdates(pendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                pendingIntent.cancel();
                Logger.d(TAG, "motionProvider is stopped");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.e(TAG, "onFailure: " + e.getMessage());
            }
        });
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, MotionBroadcastReceiver.class);
        // Uses the same request code and intent as start, so stop receives a PendingIntent equal
        // to the one that was registered. FLAG_UPDATE_CURRENT reuses an existing one and no
        // mutability flag is set.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void load(DataHolder dataHolder) {
        // Loads nothing when disabled, and keeps a context already held in memory so a live value
        // is not replaced by an older saved one.
        if (motionParameters.isEnabled()) {
            if (this.lastMotionContext == null) {
                this.lastMotionContext = dataHolder.loadObject(DATA_MOTION_CONTEXT, MotionContext.class);
            }
            // Notifies even when the loaded value is whatever loadObject returned, so listeners
            // get the restored state once.
            notifyListeners();
        }
    }

    @Override
    public void save(DataHolder dataHolder) {
        // Writes whatever is held, including null before any motion has been seen.
        dataHolder.saveObject(DATA_MOTION_CONTEXT, this.lastMotionContext);
    }

    public void update(ActivityTransitionResult result) {
        // Each event in a result replaces the last context and notifies on its own, so listeners
        // see every transition in order and the last event wins.
        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
            MotionTransition lastTransition = new MotionTransition(event);
            lastMotionContext = new MotionContext(lastTransition);
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (ContextListener<MotionContext> contextListener : contextListeners) {
            contextListener.onContextUpdate(this, lastMotionContext);
        }
    }

    @Override
    public MotionContext getLastContext() {
        return this.lastMotionContext;
    }

    @Override
    public void registerContextListener(ContextListener<MotionContext> contextListener) {
        contextListeners.add(contextListener);
    }

    @Override
    public void updateParameters(BaseParameters motionParameters) {
        // Only stores the parameters; starting or stopping depends on isEnabled and is done by the
        // caller.
        this.motionParameters = motionParameters;
    }
}
