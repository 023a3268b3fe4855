/*
 * Builds and holds one process-wide instance that wires together the SDK's services (database,
 * push, loggers, a preferences-backed data holder, permission and app-state tracking, opt-ins and
 * user info) and hands them to the rest of the code. initContext must run first, from an
 * Application's onCreate; it creates every service, then marks initialization done and wakes
 * threads blocked in waitForInitialization. Credentials set through initApp, or the deprecated
 * initCompany and initUser, gate synchronize, which arms synchronization. After that, each
 * foreground transition may schedule a run if the stored sync status allows it. reset disarms
 * synchronization, wipes persisted state and credentials, and pushes a reset state.
 */
package com.zenratec.herow;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratec.connectplace.common.states.ResetState;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.appstate.AppStateDetector;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.dataholder.DataHolderSharedPreferences;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckListener;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckRegister;
import com.zenratec.connectplace.common.utils.network.CheckConnectivity;
import com.zenratec.connectplace.common.utils.permission.PermissionChecker;
import com.zenratec.connectplace.common.utils.permission.PermissionListener;
import com.zenratec.connectplace.common.utils.permission.PermissionStatus;
import com.zenratec.connectplace.provider.context.GlobalContextProvider;
import com.zenratec.herow.asyncTask.sdk.HerowSdkSynchroStatus;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.herow.asyncTask.sdk.synchronization.HerowSynchronization;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.herowId.DeviceIdObserver;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.herow.model.HerowCompany;
import com.zenratec.herow.model.HerowGroupConfiguration;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.model.sdk.IdfaManager;
import com.zenratec.herow.optin.OPTIN;
import com.zenratec.herow.optin.OptinManager;
import com.zenratec.herow.push.HerowPushCenter;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.herow.url.UrlOptionHerow;
import com.zenratec.herow.user.HerowSignInReceiver;
import com.zenratec.herow.user.SignInConnector;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskManagerKt;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.util.Log;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlOption;
import com.zenratec.util.file.FileManager;
import com.zenratec.util.sharedpreferences.SharedPreferencesManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as an AppStateListener so foreground events reach doSynchro, and as a
 * ProximityHealthCheckRegister by delegating to its manager. Implements Reset through reset().
 */
public class HerowInitializer implements AppStateListener, ProximityHealthCheckRegister, Reset {

    private static final String TAG = HerowInitializer.class.getSimpleName();
    /**
     * Created eagerly and the constructor is private, so getInstance always returns this object.
     * Only urlOption is set at construction, so every other field stays null until initContext
     * runs.
     */
    private static final HerowInitializer INSTANCE = new HerowInitializer();


    /**
     * Name of the preferences store behind dataHolder. Server time, sync status, global context,
     * opt-ins and user info all receive this holder, so reset's clear wipes their persisted data
     * together.
     */
    private static final String DATA_HOLDER = "com.zenratec.dataHolder";
    /**
     * Serves both as the done flag and as the monitor for wait and notifyAll. It is set only by
     * freeInitializationWaiters, and nothing here sets it back to false.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Counts threads currently blocked in waitForInitialization, so notifyAll is skipped when
     * nobody waits.
     */
    private final AtomicInteger numberOfWaiterForInitialization = new AtomicInteger(0);

    private GlobalContextProvider globalContextProvider;
    private UrlOption urlOption;
    private HerowCompany herowCompany;
    private HerowPushCenter herowPushCenter;
    private Context applicationContext;
    private HerowDbManager herowDbManager;
    private HerowSdkSynchroStatus setupStatus;
    private HerowGroupConfiguration herowGroupConfiguration;
    private Looper logsLooper;
    private Handler logsHandler;
    private ServerTimeProvider serverTimeProvider;
    private IdfaManager idfaManager;
    private AppStateDetector appStateDetector;
    /**
     * Held weakly so the singleton does not keep a registered listener, such as a screen, alive;
     * getSynchroListener returns null once the listener has been collected.
     */
    private WeakReference<HerowSynchroListener> synchroListenerWeak;
    private ProximityHealthCheckManager proximityHealthCheckManager;
    private PermissionChecker permissionChecker;
    private DataHolder dataHolder;
    private OptinManager optinManager;
    private UserInfo userInfo;


    /**
     * Set by synchronize and cleared by reset. While it is false, doSynchro does nothing, so
     * foreground events alone never start a synchronization.
     */
    private boolean synchroActivated;


    public static HerowInitializer getInstance() {
        return INSTANCE;
    }

    public HerowPushCenter pushCenter() {
        return herowPushCenter;
    }

    private HerowInitializer() {
        urlOption = UrlOptionHerow.initInstance();
    }

    /**
     * Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice this blocks until
     * initContext finishes.
     */
    public void waitForInitialization() {
        waitForInitialization(Integer.MAX_VALUE);
    }

    /**
     * Returns at once if already initialized. Otherwise it blocks until notifyAll, the timeout or
     * an interrupt, and the caller is not told which one happened. With 0, Object.wait has no
     * timeout; a negative value makes wait throw IllegalArgumentException, which the catch
     * absorbs, so the call returns immediately.
     */
    public void waitForInitialization(int milliseconds) {
        // The check and the wait happen under the same monitor that freeInitializationWaiters
        // locks, so the flag cannot flip between them and a wake-up cannot be lost.
        synchronized (initialized) {
            if (!initialized.get()) {
                numberOfWaiterForInitialization.incrementAndGet();
                try {
                    initialized.wait(milliseconds);
                } catch (Exception e) {

                }
                numberOfWaiterForInitialization.decrementAndGet();
            }
        }
    }

    /**
     * Called as the last step of initContext, so waiters are released only after every service
     * exists.
     */
    private void freeInitializationWaiters() {
        synchronized (initialized) {
            initialized.set(true);
            if (numberOfWaiterForInitialization.get() > 0) {
                initialized.notifyAll();
            }
        }
    }

    /**
     * Order matters. The task manager and context come first, loggers start before anything logs,
     * and dataHolder must exist before the server time provider, sync status, global context,
     * opt-in manager and user info, which all take it. Returns this so configuration calls can be
     * chained.
     */
    public HerowInitializer initContext(Application application) {

        // Throws before anything is built when the caller is not an Application's onCreate.
        checkIfCalledFromApplication();
        TaskManagerKt.initializeTaskManager(application);
        applicationContext = application.getApplicationContext();

        herowDbManager = new HerowDbManager(applicationContext);
        herowPushCenter = new HerowPushCenter(this);

        playWithLogger();

        SharedPreferencesManager.initInstance(applicationContext);

        CheckConnectivity.initInstance(applicationContext);
        FileManager.INSTANCE.initialize(applicationContext, 32768);

        appStateDetector = new AppStateDetector();
        // Registering this instance routes onAppInForeground to doSynchro; the detector itself
        // learns about activities through the lifecycle callbacks registered next.
        appStateDetector.registerAppStateListener(this);
        application.registerActivityLifecycleCallbacks(appStateDetector);

        proximityHealthCheckManager = new ProximityHealthCheckManager();

        dataHolder = new DataHolderSharedPreferences(applicationContext, DATA_HOLDER);
        // The cast holds because dataHolder was just created as a DataHolderSharedPreferences.
        serverTimeProvider = new ServerTimeProvider((DataHolderSharedPreferences) dataHolder);
        setupStatus = new HerowSdkSynchroStatus(dataHolder);
        permissionChecker = new PermissionChecker();
        application.registerActivityLifecycleCallbacks(permissionChecker);
        globalContextProvider = GlobalContextProvider.initInstance(applicationContext, dataHolder);
        optinManager = new OptinManager(application, dataHolder);
        userInfo = new UserInfo(applicationContext, dataHolder);
        // The observer is not stored, so whatever it sets up must happen in its constructor.
        new DeviceIdObserver(applicationContext, userInfo);

        Logger.d("INIT", "init starts for instance: %s", this);
        idfaManager = new IdfaManager();
        initHandler();
        initDetectionManager();
        freeInitializationWaiters();

        return this;
    }

    /**
     * Loads the detection manager by class name and calls its static getInstance by reflection, so
     * it is created whenever that class is present. If the class is missing or the call fails, the
     * exception is logged and initialization continues.
     */
    private void initDetectionManager() {
        try {
            Class<?> detectionManagerClass = Class.forName("com.zenratec.herow.detection.HerowDetectionManager");
            Method getInstanceMethod = detectionManagerClass.getDeclaredMethod("getInstance");
            getInstanceMethod.invoke(null);
        } catch (Exception t) {
            Logger.i(t, TAG, "impossible to instantiate class %s", t.getMessage());
        }
    }

    /**
     * Walks the current stack and passes if any frame is a method named onCreate on a class
     * assignable to Application. Frames whose class cannot be loaded are logged and skipped.
     * Example: MyApp.onCreate calls initContext, which calls this method, and the MyApp frame
     * matches. A call from an Activity's onCreate fails, because Activity is not an Application
     * subtype.
     */
    private void checkIfCalledFromApplication() {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        boolean calledFromOnCreate = false;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            String className = stackTraceElement.getClassName();
            Class clazz = null;
            try {
                //must be called from application
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Logger.d(TAG, e.getMessage());
            }
            if ("onCreate".equals(stackTraceElement.getMethodName()) && clazz != null && Application.class.isAssignableFrom(clazz)) {
                calledFromOnCreate = true;
            }
        }

        if (!calledFromOnCreate) {
            throw new RuntimeException("HerowInitializer.initContext must be called from Application.onCreate. Cf: https://docs.sdk.example/sdk/5.2/android/5-minutes-quickstart.html#step-5-configure-the-sdk-inside-the-applicationquickstart-class");
        }
    }

    /**
     * Starts a dedicated thread with its own looper for log work, exposed through getLogsLooper
     * and getLogsHandler. Its looper is quit only in finalize.
     */
    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("LogsThread");
        handlerThread.start();
        logsLooper = handlerThread.getLooper();
        logsHandler = new Handler(logsLooper);
    }

    public HerowDbManager getHerowDbManager() {
        return herowDbManager;
    }

    @Deprecated
    public HerowInitializer initCompany(String account) {
        // Uses the account string as both the account and the token.
        return initCompany(account, account);
    }

    @Deprecated
    public HerowInitializer initCompany(String account, String token) {
        herowCompany = new HerowCompany(account, token);
        HerowUserConnect.getInstance().setCompany(herowCompany);
        return this;
    }

    @Deprecated
    public HerowInitializer initUser(String login, String password) {
        HerowUserConnect herowUserConnect = HerowUserConnect.getInstance();
        herowUserConnect.setLogin(login);
        herowUserConnect.setPassword(password);
        return this;
    }

    /**
     * Stores the project and its token as the login and password of the shared HerowUserConnect;
     * when both are non-empty, isReadyToSynchronize becomes true.
     */
    public HerowInitializer initApp(String project, String projectToken) {
        HerowUserConnect herowUserConnect = HerowUserConnect.getInstance();
        herowUserConnect.setLogin(project);
        herowUserConnect.setPassword(projectToken);
        return this;
    }

    public HerowInitializer initUrlType(Url.UrlType urlType) {
        urlOption.updateUrlDefaultType(urlType);
        return this;
    }

    public HerowInitializer setCustomId(String customId) {
        // Needs initContext first, because userInfo is created there.
        userInfo.setCustomId(customId);
        return this;
    }

    public void removeCustomId() {
        userInfo.setCustomId(null);
    }

    public String getPushId() {
        return userInfo.getPushId();
    }

    /**
     * Ignores null, empty and unchanged ids. When credentials are present, a new id calls
     * synchronize, which arms synchronization and may schedule a run.
     */
    public void setPushId(String pushId) {
        if (!TextUtils.isEmpty(pushId) && !pushId.equals(userInfo.getPushId())) {
            userInfo.setPushId(pushId);
            if (isReadyToSynchronize()) {
                synchronize();
            }
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserEmail(String userEmail) {
        optinManager.setEmail(userEmail);
    }

    public void login(HerowSignInReceiver herowSignInReceiver) {
        SignInConnector signInConnector = new SignInConnector();
        signInConnector.login(herowSignInReceiver);
    }


    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // applicationContext comes from getApplicationContext, so registration happens only when
        // that is an Application. Before initContext the field is null and nothing is registered.
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ProximityHealthCheckManager getProximityHealthCheckManager() {
        return proximityHealthCheckManager;
    }

    public AppStateDetector getAppStateDetector() {
        return appStateDetector;
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }


    /**
     * Throws IllegalAccessError, which is an Error rather than an Exception, when initContext has
     * not run or the credentials are missing.
     */
    public void synchronize() {
        if (applicationContext == null || !isReadyToSynchronize()) {
            TaskDebugingKt.debugTaskVerbose("Not fully configured");
            throw new IllegalAccessError("You don't fully initialize all the element. Please check the documentation");
        }

        Logger.d(TAG, "synchronize");
        synchroActivated = true;
        doSynchro();
    }

    private boolean isReadyToSynchronize() {
        // Both the login and the password must be non-empty.
        return !TextUtils.isEmpty(HerowUserConnect.getInstance().getLogin()) && !TextUtils.isEmpty(HerowUserConnect.getInstance().getPassword());
    }

    /**
     * Synchronized so that a foreground event and synchronize cannot both see no work in progress
     * and schedule twice; the status is marked in progress before scheduling. A run launches only
     * when synchronization is armed, nothing is running, and an update is due or nothing has been
     * loaded yet.
     */
    private synchronized void doSynchro() {
        // Logging only: shows whether work is in progress and whether the next update time is
        // already behind elapsedRealtime.
        Log.d(TAG, "test launch synchro inProgress:", setupStatus.isWorkInProgress(), " nextTime: ", setupStatus.getNextUpdateTime() < SystemClock.elapsedRealtime());
        if (synchroActivated && !setupStatus.isWorkInProgress() && (setupStatus.isTimeToUpdate() || !setupStatus.isLoaded())) {
            TaskDebugingKt.debugTaskVerbose("Synchro launched");
            Logger.d(TAG, "launch synchro");
            setupStatus.workIsInProgress();
            HerowSynchronization.scheduleNow();
        }
    }

    public HerowSdkSynchroStatus getSdkSynchroStatus() {
        return setupStatus;
    }

    @Override
    public void onAppInForeground() {
        // Runs on every foreground transition; until synchronize has armed synchroActivated it
        // does nothing.
        doSynchro();
    }

    @Override
    public void onAppInBackground() {
    }

    @Override
    public void registerProximityHealthCheckListener(ProximityHealthCheckListener listener, int... checkNumbers) {
        // Delegates directly, so this throws if initContext has not created the manager.
        proximityHealthCheckManager.registerProximityHealthCheckListener(listener, checkNumbers);
    }

    @Override
    public void unregisterProximityHealthCheckListener(ProximityHealthCheckListener listener) {
        proximityHealthCheckManager.unregisterProximityHealthCheckListener(listener);
    }

    public void registerAppStateListener(AppStateListener appStateListener) {
        appStateDetector.registerAppStateListener(appStateListener);
    }

    public void unregisterAppStateListener(AppStateListener appStateListener) {
        appStateDetector.unregisterAppStateListener(appStateListener);
    }

    public void registerPermissionListener(PermissionListener permissionListener) {
        permissionChecker.registerPermissionListener(permissionListener);
    }

    public void unregisterPermissionListener(PermissionListener permissionListener) {
        permissionChecker.unregisterPermissionListener(permissionListener);
    }

    public PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    /**
     * Permission required by the user to be used by Herow
     */
    public void addPermissionToAsk(String permission) {
        permissionChecker.addPermissionToAsk(permission);
    }

    public void askPermissions(int requestCode, String... permissions) {
        permissionChecker.askPermissions(requestCode, permissions);
    }

    public void askPermissions(String... permissions) {
        permissionChecker.askPermissions(permissions);
    }

    /**
     * To check permission
     */
    public void addPermissionToCheck(String permission) {
        permissionChecker.addPermissionToCheck(permission);
    }

    public void addPermissionsToCheck(String... permissions) {
        // An empty argument list adds nothing.
        for (String permission : permissions) {
            permissionChecker.addPermissionToCheck(permission);
        }
    }

    public PermissionStatus checkPermissionStatus(String permission) {
        return permissionChecker.checkPermissionStatus(permission);
    }


    public void initGroup(String category, String fieldName) {
        // TextUtils.isEmpty is also true for null, so this separate null check only gives null its
        // own message.
        if (category == null || fieldName == null) {
            throw new IllegalArgumentException("Your category or fieldName must not be null.");
        }
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("Your category or fieldName must not be empty.");
        }

        herowGroupConfiguration = new HerowGroupConfiguration(category, fieldName);
    }

    /**
     * Returns null until initGroup has been called.
     */
    public HerowGroupConfiguration getRegionFilterConfiguration() {
        return herowGroupConfiguration;
    }

    public IdfaManager getIdfaManager() {
        return idfaManager;
    }


    private void playWithLogger() {
        Log.init(applicationContext);
        Logger.init(applicationContext);
    }

    public synchronized HerowSynchroListener getSynchroListener() {
        if (synchroListenerWeak == null) {
            return null;
        }
        return synchroListenerWeak.get();
    }

    public synchronized void registerSynchroListener(HerowSynchroListener synchroListener) {
        // Replaces any earlier listener, so only one is kept at a time.
        synchroListenerWeak = new WeakReference<>(synchroListener);
    }

    public synchronized void unregisterSynchroListener() {
        if (synchroListenerWeak != null) {
            synchroListenerWeak.clear();
            synchroListenerWeak = null;
        }
    }

    public GlobalContextProvider getGlobalContextProvider() {
        return globalContextProvider;
    }

    public ServerTimeProvider getServerTimeProvider() {
        return serverTimeProvider;
    }

    public OptinManager getOptinManager() {
        return optinManager;
    }

    public void updateOptin(OPTIN optin, boolean permission) {
        TaskDebugingKt.debugTaskVerbose("optin=" + optin + "|permission=" + permission);
        optinManager.updateOptin(optin, permission);
        // Runs after the opt-in update so user info reflects the new opt-in state.
        userInfo.refreshOptin();
    }

    public boolean isOptinAuthorized(OPTIN optin) {
        return optinManager.isAuthorised(optin);
    }

    public boolean optinsNeverAsked() {
        return optinManager.optinsNeverAsked();
    }

    public void allOptinsAreUpdated() {
        optinManager.allOptinsAreUpdated();
    }

    @Override
    public synchronized void reset() {
        Logger.d(TAG, "reset");
        synchroActivated = false;
        setupStatus.reset();
        optinManager.reset();
        userInfo.reset();
        dataHolder.clear();
        // apply persists the clear to the preferences store.
        dataHolder.apply();
        HerowUserConnect.getInstance().reset();
        StateManager.INSTANCE.pushState(new ResetState());
    }

    public void registerForPush(boolean isSilentMode) {
        herowPushCenter.registerForPush(isSilentMode);
    }

    public Looper getLogsLooper() {
        return logsLooper;
    }


    public Handler getLogsHandler() {
        return logsHandler;
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the logs thread's looper if this instance is ever collected; because it is held in
        // a static field, that normally happens only when the process ends.
        logsLooper.quit();
        super.finalize();
    }
}
