/*
 * Posts batches of live events to the server and retries on a 503 answer. sendLiveEvents keeps a
 * weak reference to the batch and launches the request; the listener callbacks either clear that
 * state or schedule launchRequest again on the background handler after a delay. The retry counter
 * and the reference are shared by all batches sent through one instance.
 */
package com.zenratec.herow.detection.live;

import android.os.Handler;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.placedetection.model.LiveEvent;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.url.UrlMobileSdk;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.tasks.TaskManagerKt;
import com.zenratec.util.connection.manager.ResponseListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class LiveEventWs implements ResponseListener<String> {

    private static final String TAG = LiveEventWs.class.getSimpleName();
    /**
     * Retries happen while the incremented failure count stays below 5, so one batch gets at most
     * five attempts: the first send and four retries.
     */
    private static final int MAX_RETRY = 5;
    /**
     * One minute between a 503 failure and the next attempt.
     */
    private static final long RETRY_DELAY = 60000;
    private static final int TIMEOUT_IN_MS = 5000;

    private final Handler handler;
    private final AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Weak, so a batch no longer held elsewhere can be collected and its pending retry dropped.
     */
    private WeakReference<List<LiveEvent>> liveEventsWeakReference;

    LiveEventWs() {
        this.handler = TaskManagerKt.getBackgroundHandler();
    }

    void sendLiveEvents(List<LiveEvent> liveEvents) {
        Logger.d(TAG, "liveEvents size: " + liveEvents.size());
        // Replaces the reference to any earlier batch.
        this.liveEventsWeakReference = new WeakReference<>(liveEvents);
        launchRequest(liveEvents);
    }

    private void launchRequest(List<LiveEvent> liveEvents) {
        Logger.d(TAG, "launchRequest");
        UrlMobileSdk urlMobileSdk = new UrlMobileSdk();
        urlMobileSdk = urlMobileSdk.liveEvent();
        UploadLiveEvent uploadLiveEvent = new UploadLiveEvent(liveEvents);
        HerowConnectorParameter parameters = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.POST, urlMobileSdk, uploadLiveEvent);
        parameters.setNeedCompany(false);
        parameters.setUseCache(false);
        parameters.setConnectionTimeOut(TIMEOUT_IN_MS);
        parameters.setReadTimeOut(TIMEOUT_IN_MS);

        // The request gets five minutes from now as its life time; the 5000 ms timeout applies to
        // connecting and reading separately.
        long requestLifeTime = Clock.getCurrentTime() + Clock.FIVE_MINUTES_MS;
        parameters.setRequestLifeTime(requestLifeTime);
        ResponseHandlerString parser = new ResponseHandlerString();
        HerowDoActionConnectionWithUser doActionConnection = new HerowDoActionConnectionWithUser();
        doActionConnection.connect(parameters, parser, this);
    }

    @Override
    public void responseReceived(String data, ServerParameters parameters) {
        Logger.d(TAG, "The events have been sent successfully.");
        clean();
    }

    @Override
    public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
        Logger.d(TAG, "onPostExecuteFailed, an error occurred: " + errorMessage + ", statusCode: " + errorCode);

        // Only a 503 status is retried; any other error, or a collected batch, ends the attempt
        // and resets the counter.
        if (errorCode == 503) {
            if (atomicInteger.incrementAndGet() < MAX_RETRY) {
                final List<LiveEvent> liveEvents = this.liveEventsWeakReference.get();
                if (liveEvents != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchRequest(liveEvents);
                        }
                    }, RETRY_DELAY);
                } else {
                    clean();
                }
            } else {
                Logger.d(TAG, "number of retry attained");
                clean();
            }
        } else {
            clean();
        }
    }

    /**
     * Resets the failure count to zero and drops the batch reference, so the next failure starts
     * counting afresh.
     */
    private void clean() {
        atomicInteger.set(0);
        this.liveEventsWeakReference.clear();
    }
}
