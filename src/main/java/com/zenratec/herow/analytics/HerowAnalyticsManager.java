/*
 * Collects analytics logs, filters them by user consent and by types the server disables, stores
 * them in a local database and uploads them in batches. sendLog holds a log in a bounded in-memory
 * queue until opt-ins have been asked and server parameters have arrived. Otherwise it posts the
 * log to the handler, where it is enriched, saved and possibly pushed. A push happens once the
 * stored count reaches the configured maximum, the delay since the last push has passed and the
 * required network is up, while pushLogsNow forces one. Every server reply, success or failure,
 * updates the server time offset from its reference-date header.
 */
package com.zenratec.herow.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.network.CheckConnectivity;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.analytics.model.AnalyticSdkSetup;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.sqlite.dao.LogsDao;
import com.zenratec.herow.analytics.upload.UploadHandlerLog;
import com.zenratec.herow.analytics.upload.UrlLogs;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.optin.OPTIN;
import com.zenratec.herow.optin.OptinListener;
import com.zenratec.herow.optin.OptinManager;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.herow.url.UrlAdtag;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.Log;
import com.zenratec.util.connection.Network;
import com.zenratec.util.connection.manager.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HerowAnalyticsManager implements OptinListener, ParameterUpdater<AnalyticSdkSetup>,
        AnalyticsManager, ResponseListener<Object> {
    /**
     * Created lazily by whichever of initInstance or getInstance runs first; later calls return it
     * unchanged, and initInstance then ignores its arguments.
     */
    private static HerowAnalyticsManager INSTANCE;

    private static final String TAG = HerowAnalyticsManager.class.getSimpleName();

    // It could be "bg" or "fg"
    private String appState = "bg";

    /**
     * Cap on the in-memory queue; when it is full, putLogInWaiting drops the oldest entry to make
     * room.
     */
    private static final int MAX_NB_LOG_TO_KEEP_IN_WAITING = 200;

    private static final int NORMAL_TIMEOUT = 20000;

    private static final int DEFAULT_SIZE_LOGS = 200;

    private final OptinManager optinManager;
    private final ServerTimeProvider serverTimeProvider;
    private final List<HerowLog> logsWaiting;
    private final Context context;

    private UserInfo userInfo;
    private AnalyticSdkSetup parameters;
    private final LogsDao logsDao;

    private final HerowUserConnect mUser;
    private final UrlAdtag urlToSendLogs;
    private volatile UploadHandlerLog mUploadHandlerLog;

    private final Handler mHandler;
    private final HerowDoActionConnectionWithUser herowDoActionConnectionWithUser;
    private final CheckConnectivity checkConnectivity;
    /**
     * Earliest wall-clock time in milliseconds for the next threshold-driven push; it starts at 0,
     * so the first check only waits on the count.
     */
    private long nextLogSendingTime;
    private final Gson mGson;
    /**
     * Stays false until updateParameters runs, so logs keep queueing even after opt-ins have been
     * asked.
     */
    private boolean parametersHaveBeenUpdated;

    private HerowAnalyticsManager(Context context, UserInfo userInfo, Handler handler, HerowDbManager herowDbManager,
                                  ServerTimeProvider serverTimeProvider, OptinManager optinManager, AnalyticSdkSetup analyticSdkParameters) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not retain a shorter-lived context.
        this.context = context.getApplicationContext();
        this.userInfo = userInfo;
        this.serverTimeProvider = serverTimeProvider;
        this.optinManager = optinManager;
        this.parameters = analyticSdkParameters;
        this.urlToSendLogs = new UrlLogs().getSaveActionLogs();
        this.mHandler = handler;
        this.logsDao = new LogsDao(herowDbManager);
        this.mUploadHandlerLog = new UploadHandlerLog(logsDao, DEFAULT_SIZE_LOGS);
        this.mUser = HerowUserConnect.getInstance();
        this.herowDoActionConnectionWithUser = new HerowDoActionConnectionWithUser();
        this.checkConnectivity = CheckConnectivity.getInstance();

        // Dates in the stored JSON carry milliseconds and a literal Z suffix; the quoted Z does no
        // time-zone conversion.
        this.mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Copy-on-write, so processLogsInWaiting can remove entries while it iterates over a
        // snapshot.
        logsWaiting = new CopyOnWriteArrayList<HerowLog>();
        // Registers for onAllOptinsGiven so that queued logs are released once consent is granted.
        this.optinManager.setOptinListener(this);
    }

    private HerowAnalyticsManager(HerowInitializer herowInitializer) {
        this(herowInitializer.getApplicationContext(), herowInitializer.getUserInfo(),
                herowInitializer.getLogsHandler(), herowInitializer.getHerowDbManager(),
                herowInitializer.getServerTimeProvider(), herowInitializer.getOptinManager(),
                new AnalyticSdkSetup());
        // Foreground or background state is read when each log is enriched on the handler, not
        // when sendLog is called.
        herowInitializer.registerAppStateListener(new AppStateListener() {
            @Override
            public void onAppInForeground() {
                appState = "fg";
            }

            @Override
            public void onAppInBackground() {
                appState = "bg";
            }
        });
    }

    public static HerowAnalyticsManager initInstance(Context context, UserInfo saveUserInfoProvider, Handler handler,
                                                     HerowDbManager herowDbManager, ServerTimeProvider serverTimeProvider,
                                                     OptinManager optinManager) {
        if (INSTANCE == null) {
            INSTANCE = new HerowAnalyticsManager(context, saveUserInfoProvider, handler, herowDbManager,
                    serverTimeProvider, optinManager, new AnalyticSdkSetup());
        }
        return INSTANCE;
    }

    public static HerowAnalyticsManager getInstance() {
        if (INSTANCE == null) {
            HerowInitializer initializer = HerowInitializer.getInstance();
            INSTANCE = new HerowAnalyticsManager(initializer);
        }
        return INSTANCE;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void updateParameters(AnalyticSdkSetup analyticSdkSetup) {
        // The flag must be set before draining, because processLogsInWaiting only proceeds once
        // logsCanBeProcessed sees it true.
        parametersHaveBeenUpdated = true;
        parameters = analyticSdkSetup;
        processLogsInWaiting();
    }


    @Override
    public void sendLog(HerowLog herowLog) {
        Logger.d(TAG, "HerowLogsManager => sendLog => herowLog=" + herowLog);
        if (logsCanBeProcessed()) {
            Logger.d(TAG, "HerowLogsManager => sendLog => logsCanBeProcessed");
            treatLog(herowLog);
        } else {
            Logger.d(TAG, "HerowLogsManager => sendLog => !logsCanBeProcessed");
            putLogInWaiting(herowLog);
        }
    }

    /**
     * Both are required: opt-ins asked at least once and parameters received. If either is
     * missing, sendLog queues the log.
     */
    boolean logsCanBeProcessed() {
        return !optinManager.optinsNeverAsked() && parametersHaveBeenUpdated;
    }

    void putLogInWaiting(HerowLog herowLog) {
        // Example: with 200 logs queued, the 201st evicts index 0, so the queue stays at 200.
        if (logsWaiting.size() >= MAX_NB_LOG_TO_KEEP_IN_WAITING)
            logsWaiting.remove(0);
        logsWaiting.add(herowLog);
    }

    void treatLog(HerowLog herowLog) {
        if (herowLog != null) {
            // A log that fails either check is dropped, not queued; enrichment, saving and pushing
            // run later on the handler thread.
            if (doOptinsAuthorizedLog(herowLog) && isAuthorizedToBeSent(herowLog)) {
                Logger.d(TAG, "HerowLogsManager => sendLog => doOptinsAuthorizedLog && isAuthorizedToBeSent");
                mHandler.post(new TreatHerowLogsRunnable(herowLog));
            }
        }
    }

    @Override
    public void onAllOptinsGiven() {
        processLogsInWaiting();
    }

    void processLogsInWaiting() {
        if (logsCanBeProcessed()) {
            // Iterates over the snapshot taken when the loop starts, so removing each entry is
            // allowed, and logs added during the loop stay queued for the next call. Rejected logs
            // are removed as well.
            for (HerowLog logWaiting : logsWaiting) {
                treatLog(logWaiting);
                logsWaiting.remove(logWaiting);
            }
        }
    }

    boolean doOptinsAuthorizedLog(HerowLog herowLog) {
        if (herowLog == null) {
            return false;
        }

        HerowLogData logData = herowLog.getData();
        if (logData == null) {
            return false;
        }

        // The subtype decides which opt-ins are required, so a log without one is rejected.
        HerowLogData.SUB_TYPE subType = (HerowLogData.SUB_TYPE) logData.get("subtype");
        if (subType == null) {
            return false;
        }

        // Every opt-in the subtype requires must be authorised, and a single refusal rejects the
        // log; a subtype requiring none passes.
        for (OPTIN optinNeeded : subType.getOptins()) {
            if (!optinManager.isAuthorised(optinNeeded)) {
                Logger.d(TAG, "log can't be sent because it is not authorized by server - log type: %s", subType);
                return false;
            }
        }
        return true;
    }


    boolean isAuthorizedToBeSent(HerowLog herowLog) {
        // With no disabled list, every log passes. Otherwise the subtype's string form is compared
        // with each entry.
        if (parameters.getDisabledLogTypes() == null) {
            return true;
        }
        if (herowLog == null) {
            return false;
        }

        HerowLogData logData = herowLog.getData();
        if (logData == null) {
            return false;
        }

        HerowLogData.SUB_TYPE subType = (HerowLogData.SUB_TYPE) logData.get("subtype");
        if (subType == null) {
            return false;
        }

        String subTypeAsString = subType.toString();

        // Matching uses equals, so it is exact and case-sensitive; one equal entry rejects the
        // log.
        for (String blackListedLogType : parameters.getDisabledLogTypes()) {
            if (blackListedLogType.equals(subTypeAsString)) {
                Logger.d(TAG, "log can't be sent because it is not authorized by server - log type: %s", subType);
                return false;
            }
        }

        return true;
    }


    private void saveLog(HerowLog log) {
        Logger.d(TAG, "save log of type: ", log.getData().get("subtype"));
        ContentValues cv = new ContentValues();
        // Stamped with the device clock at save time, not with the server-corrected time.
        cv.put("date", System.currentTimeMillis());
        try {
            cv.put("json_log", mGson.toJson(log));
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        logsDao.addLog(cv);
    }

    private boolean needToPushLogs(int logCapacity) {
        int logSize = logsDao.getNbLogs();
        // A push is due only when the stored count reaches the capacity and the delay has passed.
        // Example: with capacity 10, 12 stored rows and nextLogSendingTime still ahead, the result
        // is false.
        boolean isTimeOn = nextLogSendingTime < System.currentTimeMillis();
        Logger.d(TAG, "nbLogs : ", logSize, " - maxLog : ", parameters.getMaxLogs(), " timeIsOn: ", isTimeOn);
        return logSize >= logCapacity && isTimeOn;
    }

    /**
     * @return true if there are some logs to push in database otherwise false
     */
    private boolean hasLogsToPush() {
        return logsDao.getNbLogs() != 0;
    }

    /**
     * @return true if there are some logs to push in database otherwise false
     */
    private boolean containsLogsToPush() {
        return logsDao.getNbLogs() != 0;
    }

    /**
     * try to push logs if possible
     */
    private void tryToPushLogs() {
        if (needToPushLogs(parameters.getMaxLogs())) {
            boolean networkToSendLog;
            // The WIFI setting requires Wi-Fi; any other value accepts any available connection.
            if (parameters.getNetwork() == Network.WIFI) {
                networkToSendLog = checkConnectivity.isWifiAvailable();
            } else {
                networkToSendLog = checkConnectivity.isNetworkAvailable();
            }
            Logger.d(TAG, "is networkToSendLog available to push log: ", networkToSendLog);
            if (networkToSendLog) {
                pushLogs();
                // The timer resets only when a push is started, with maxTime added to
                // milliseconds; without a network, the next saved log triggers another try.
                nextLogSendingTime = System.currentTimeMillis() + parameters.getMaxTime();
            }
        }
    }

    @Override
    public void pushLogsNow() {
        // Requires only that opt-ins have been asked. It skips the count threshold, the timer and
        // the network check, and does not reset nextLogSendingTime.
        if (!optinManager.optinsNeverAsked()) {
            mHandler.post(postRunnable);
        }
    }

    /**
     * Runs on the same handler as log treatment, so its count check and push are serialized with
     * saves.
     */
    private Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasLogsToPush()) {
                pushLogs();
            }
        }
    };

    /**
     * push logs to server
     */
    private void pushLogs() {
        Logger.d(TAG, "Logs push to server");
        // Adds the user headers to the shared URL object before each request.
        mUser.addHeader(urlToSendLogs, true, true);

        HerowConnectorParameter herowConnectorParameter = HerowConnectorParameter.parametersCompatibleToConnectionManager(
                HTTPMethod.POST, urlToSendLogs, mUploadHandlerLog);

        // This instance is the listener, so the reply arrives in responseReceived or
        // responseFailed.
        herowDoActionConnectionWithUser.connect(herowConnectorParameter, this);
    }

    @Override
    public void responseFailed(int reason, String errorMessage, Exception e, ServerParameters serverParameters) {
        // The offset is updated on failure as well, whenever the failed response carries the
        // header.
        updateServerTime(serverParameters);
    }

    @Override
    public void responseReceived(Object response, ServerParameters serverParameters) {
        updateServerTime(serverParameters);
    }

    private void updateServerTime(ServerParameters serverParameters) {
        // A missing header leaves the offset unchanged, and an unparsable one is logged and
        // ignored.
        String refDateHeader = serverParameters.get("X-Ref-Date");
        if (refDateHeader != null) {
            Logger.d(TAG, "update reference date: ", refDateHeader);
            try {
                serverTimeProvider.updateDelta(refDateHeader);
            } catch (ParseException e) {
                Log.e(TAG, e, "Error while parsing header date");
            }
        }
    }

    /**
     * Carries one log onto the handler. Enrichment comes before saving so the stored JSON reflects
     * the enriched log, and the push check then counts the new row.
     */
    class TreatHerowLogsRunnable implements Runnable {

        private HerowLog herowLog;

        private TreatHerowLogsRunnable(HerowLog herowLog) {
            this.herowLog = herowLog;
        }

        @Override
        public void run() {
            // User-data consent and app state are read at run time, so they reflect the state when
            // the handler runs the task.
            herowLog.enrich(context, serverTimeProvider, getHerowId(), optinManager.isAuthorised(OPTIN.USER_DATA),
                    appState);
            saveLog(herowLog);
            tryToPushLogs();
        }
    }

    private String getHerowId() {
        return userInfo.getHerowId();
    }
}
