/*
 * Front for the optin state used by the rest of the SDK: it loads an OptinData from the DataHolder
 * under a fixed key, answers permission questions, and writes the whole object back after each
 * change. A listener is told when all optins have been given. It also builds the user and state
 * objects sent to the server, falling back to the device id when no phone id has been set.
 */
package com.zenratec.herow.optin;

import android.content.Context;
import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class OptinManager {

    private static final String TAG = OptinManager.class.getSimpleName();

    private static final String KEY_OPTINS = "com.zenratec.sdk.options";

    private final OptinData optinData;
    private OptinListener optinListener;
    private final DataHolder dataHolder;

    private String phoneId;
    private String email;

    private Context applicationContext;

    public OptinManager(Context applicationContext, DataHolder dataHolder) {
        // Only the application context is kept, so an activity passed in is not retained.
        this.applicationContext = applicationContext.getApplicationContext();
        this.dataHolder = dataHolder;
        this.optinData = initializeOptinData(dataHolder);
        Logger.d(TAG, "init");
        Logger.d(TAG, "optinData: " + optinData);
    }

    private OptinData initializeOptinData(DataHolder dataHolder) {
        OptinData optinDataResult;
        try {
            // Any failure while loading stored data, such as a Gson parse error, falls back to a
            // fresh OptinData with default values.
            optinDataResult = dataHolder.loadObject(KEY_OPTINS, OptinData.class, new OptinData());
        } catch (Exception e) {
            Logger.d(TAG, "A Gson error occurred...", e);
            optinDataResult = new OptinData();
        }
        return optinDataResult;
    }

    public void setOptinListener(OptinListener optinListener) {
        this.optinListener = optinListener;
    }

    public boolean isAuthorised(OPTIN type) {
        return optinData.getStatus(type);
    }

    public boolean optinsNeverAsked() {
        Logger.d(TAG, "optinsNeverAsked");
        Logger.d(TAG, "optinData.isAllGiven(): " + optinData.isAllGiven());
        return !optinData.isAllGiven();
    }

    public void allOptinsAreUpdated() {
        Logger.d(TAG, "allOptinsAreUpdated");

        optinData.updateAllGiven();
        save();

        if (optinListener != null) {
            optinListener.onAllOptinsGiven();
        }
    }

    public GRPDUser getUser() {
        String phoneId = getPhoneId();
        String email = getEmail();
        return new GRPDUser(phoneId, email);
    }

    public OptinState getState() {
        String phoneId = getPhoneId();
        List<OptinStatus> status = new ArrayList<>(optinData.getStatusAll().values());
        return new OptinState(phoneId, status);
    }

    private String getPhoneId() {
        // A null or empty phone id counts as unset, so the device id is used instead.
        return !TextUtils.isEmpty(this.phoneId) ? this.phoneId : Utils.getDeviceId(applicationContext);
    }

    private String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void save() {
        // Each change path ends here and writes the complete OptinData, not only the changed
        // field.
        dataHolder.saveObject(KEY_OPTINS, optinData);
        dataHolder.apply();
    }

    public void updateOptin(OPTIN type, boolean value) {
        optinData.updateOptin(type, value);
        save();
    }

    public void setOptinWsStatus(OPTIN_WS_STATUS wsStatus) {
        optinData.setWsStatus(wsStatus);
        save();
    }

    OPTIN_WS_STATUS getOptinWsStatus() {
        return optinData.getWsStatus();
    }

    public void reset() {
        Logger.d(TAG, "reset");
        // Unlike the other mutators, reset does not call save, so the stored copy keeps its old
        // values until the next save.
        optinData.reset();
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }
}
