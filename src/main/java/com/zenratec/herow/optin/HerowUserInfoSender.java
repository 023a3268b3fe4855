/*
 * Uploads the user info to the server with a blocking PUT and turns the asynchronous reply into a
 * boolean result. sendUserInfo marks the optin web-service status IN_PROGRESS, starts the
 * connection with this object as listener, then waits on the requestDone flag. responseReceived or
 * responseFailed records the outcome, sets the status to DONE or WAITING_FOR_UPLOAD, and wakes the
 * waiting thread through requestDone(boolean). A successful reply can also adjust the server time
 * delta and store a herowId on the user info.
 */
package com.zenratec.herow.optin;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.asyncTask.sdk.UserInfoUploadHandler;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.herow.url.UrlUserInfo;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.manager.ResponseListener;
import com.zenratec.util.connection.manager.parser.ResponseParserString;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskError;
import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

public final class HerowUserInfoSender implements ResponseListener<String> {

    private final static String TAG = HerowUserInfoSender.class.getSimpleName();

    /**
     * Shared between the waiting caller and the response callback, and also used as the monitor
     * for wait and notify.
     */
    private final AtomicBoolean requestDone;
    private final OptinManager optinManager;
    private final UserInfo userInfo;
    private final ServerTimeProvider serverTimeProvider;
    /**
     * Written by the callback just before it enters the requestDone monitor, so the caller sees
     * the new value once it wakes.
     */
    private boolean requestSucceed;

    public HerowUserInfoSender(OptinManager optinManager,
                               UserInfo userInfo, ServerTimeProvider serverTimeProvider) {
        requestSucceed = false;
        requestDone = new AtomicBoolean(false);
        this.optinManager = optinManager;
        this.userInfo = userInfo;
        this.serverTimeProvider = serverTimeProvider;
    }

    // Block the calling thread until the call fails or the userinfo is sent
    // Return true in case of success, false in case of failure
    public boolean sendUserInfo() {
        optinManager.setOptinWsStatus(OPTIN_WS_STATUS.IN_PROGRESS);

        UrlUserInfo urlUserInfo = new UrlUserInfo();

        // Provide the device id as a header when available
        String deviceId = userInfo.getDeviceId();
        debugTaskVerbose("urlUserInfo=" + urlUserInfo + "|deviceId=" + deviceId);
        if (deviceId != null) {
            urlUserInfo.addHeader("X-DEVICE-ID", deviceId);
        }

        UserInfoUploadHandler userInfoUploadHandler = new UserInfoUploadHandler(userInfo);

        HerowConnectorParameter herowConnectorParameter = HerowConnectorParameter
                .parametersCompatibleToConnectionManager(HTTPMethod.PUT,
                        urlUserInfo.postOptinsState(), userInfoUploadHandler);
        HerowDoActionConnectionWithUser connectionWithUser = new HerowDoActionConnectionWithUser();

        // Cleared before connect rather than after, because a fast callback on another thread
        // could otherwise set the flag and have it wiped before the wait starts.
        requestDone.set(false);

        debugTaskVerbose("herowConnectorParameter=" + herowConnectorParameter);
        connectionWithUser.connect(herowConnectorParameter, new ResponseParserString(), this);

        // Block here, waiting for server answer
        debugTaskVerbose("Waiting ...");
        synchronized (requestDone) {
            // The loop guards against spurious wakeups, and since the flag is checked under the
            // lock, a callback that finished before this point is not missed.
            while (!requestDone.get()) {
                try {
                    // Interruption and any other exception are swallowed, so the caller keeps
                    // waiting until a callback runs.
                    requestDone.wait();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
        debugTaskVerbose("End wait");
        return requestSucceed;
    }

    private void requestDone(boolean requestSucceed) {
        debugTaskVerbose("requestSucceed=" + requestSucceed);
        // Save the status of the request, and release the lock
        this.requestSucceed = requestSucceed;
        synchronized (requestDone) {
            requestDone.set(true);
            requestDone.notify();
        }
    }

    @Override
    public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
        debugTaskError("errorCode=" + errorCode + "|errorMessage=" + errorMessage
                + "|serverParameters=" + serverParameters, e);
        Logger.e(TAG, "The userInfo hasn't been transmitted to the server: " + errorCode
                + ":" + errorMessage, e);
        // WAITING_FOR_UPLOAD records that the server is out of sync with the local optins.
        optinManager.setOptinWsStatus(OPTIN_WS_STATUS.WAITING_FOR_UPLOAD);
        requestDone(false);
    }

    @Override
    public void responseReceived(String response, ServerParameters serverParameters) {
        debugTaskVerbose("response=" + response + "|serverParameters=" + serverParameters);
        Logger.d(TAG, "The server received the userInfo");
        try {
            JSONObject responseJSON = new JSONObject(response);
            // Both keys are optional: a reply such as {"herowId":"x"} stores the id and clears the
            // need-to-send flag, while a reply without either key still counts as success.
            if (responseJSON.has("modifiedDate")) {
                long modifiedDate = responseJSON.getLong("modifiedDate");
                serverTimeProvider.updateDelta(new Date(modifiedDate));
            }
            if (responseJSON.has("herowId")) {
                String herowId = responseJSON.getString("herowId");
                userInfo.setHerowId(herowId);
                userInfo.setNeedToBeSend(false);
            }
            optinManager.setOptinWsStatus(OPTIN_WS_STATUS.DONE);
        } catch (JSONException e) {
            e.printStackTrace();
            optinManager.setOptinWsStatus(OPTIN_WS_STATUS.WAITING_FOR_UPLOAD);
            requestDone(false);
            return;
        }
        requestDone(true);
    }

    /**
     * True only once all optins have been given and the user info is still marked as needing to be
     * sent.
     */
    public boolean useProfileNeedUpdate() {
        return !optinManager.optinsNeverAsked() && userInfo.isNeedToBeSend();
    }

}
