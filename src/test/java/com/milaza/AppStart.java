package com.milaza;

import static com.zenratec.taskmanager.TaskManagerTestSupport.JOB_NETWORK;
import static com.zenratec.taskmanager.TaskManagerTestSupport.runJob;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.milaza.tsNative.MilaZaPackage;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.analytics.sqlite.dao.LogsDao;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.herow.detection.HerowDetectionManager;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.model.sdk.HerowSdkSetup;
import com.zenratec.herow.optin.OPTIN;
import com.zenratec.herow.url.TokenLogin;
import com.zenratec.herow.url.UrlRootHerow;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlManager;
import com.zenratec.util.connection.UrlOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's start under Robolectric, its host (not a test: its name keeps it out of the normal test run):
 *
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dmilaza.server=http://127.0.0.1:PORT]
 *
 * Android creates MainApplication from the manifest (it initializes the SDK and builds the React host) and the
 * launcher shows MainActivity. The host does its part: install-time permissions granted, an ANDROID_ID, http.agent,
 * the manifest's Firebase provider started, and the task manager's scheduled jobs run as the OS would. It prints what started.
 * With milaza.server (the SDK server stand-in, stubs/server), it points the SDK at it through the SDK's own URL
 * setting for the url type MainApplication selects, then does the JavaScript app's part: it answers the optins and
 * synchronizes. It prints the synchronization's outcome, the herow id and the logs upload.
 * Settings (-D): milaza.server; milaza.clientId, milaza.clientSecret, milaza.redirectUri (defaults: those of
 * stubs/server/sample-data.json); milaza.deviceId (the ANDROID_ID); milaza.wait (the longest wait for each step,
 * in seconds, 30); milaza.log=true (prints the Android log too).
 * Without milaza.server no request leaves the device: the optins stay unanswered, so the SDK sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final long WAIT_MS = Long.getLong("milaza.wait", 30) * 1000;

    private static void print(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void start() throws Exception {
        // Android's runtime sets the default user agent; the JVM does not.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // The SDK asks for "Connection: close" on every request: Android's HTTP stack then never reuses the
        // connection, the JVM's does unless keep-alive is off (and a server that closed it fails the next request).
        System.setProperty("http.keepAlive", "false");
        MainApplication app = ApplicationProvider.getApplicationContext();
        if (Boolean.getBoolean("milaza.log")) ShadowLog.stream = System.out;
        // A device has an ANDROID_ID (the SDK sends it as X-DEVICE-ID).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("milaza.deviceId", "a1b2c3d4e5f60718"));
        // Install-time permissions of the manifest (the runtime ones stay to be asked, as on a fresh install).
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

        // Android starts the manifest's providers as the app starts: Firebase's initializes the default FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.milaza.firebaseinitprovider");

        print("Application created from the manifest: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        print("Firebase default app: project " + FirebaseApp.getInstance().getOptions().getProjectId());
        HerowInitializer sdk = HerowInitializer.getInstance();
        print("SDK " + (sdk.getApplicationContext() == app ? "initialized" : "NOT initialized") + " ("
                + HerowDetectionManager.getInstance().getClass().getSimpleName() + " started): url type "
                + UrlOption.getInstance().getUrlDefaultType() + ", project " + HerowUserConnect.getInstance().getLogin()
                + ", synchronization " + (sdk.getSdkSynchroStatus().isWorkInProgress() ? "scheduled" : "not scheduled"));

        NavigationReactNativeHost host = app.getReactGateway().getReactNativeHost();
        StringBuilder names = new StringBuilder();
        for (ReactPackage reactPackage : host.getPackages()) {
            names.append(names.length() == 0 ? "" : ", ").append(reactPackage.getClass().getSimpleName());
            if (reactPackage instanceof MilaZaPackage) {
                StringBuilder modules = new StringBuilder();
                for (NativeModule module : reactPackage.createNativeModules(host.getReactApplicationContext())) {
                    modules.append(modules.length() == 0 ? "" : ", ").append(module.getName())
                            .append(" (").append(module.getClass().getSimpleName()).append(")");
                }
                print("MilaZaPackage native modules: " + modules);
            }
        }
        print("React packages registered (" + host.getPackages().size() + "): " + names);

        // The launcher starts the app's launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print("Activity shown: " + launch.getComponent().getClassName() + " (" + launch.getAction() + " " + launch.getCategories()
                + "), resumed " + (host.getReactApplicationContext().getCurrentActivity() == activity));
        print("Activity view: " + describe(activity.findViewById(android.R.id.content)));

        String server = System.getProperty("milaza.server");
        // The SDK's analytics logs leave its database as an upload is written; the request goes out right after.
        final LogsDao logs = new LogsDao(sdk.getHerowDbManager());
        final AtomicInteger logsTaken = new AtomicInteger();
        Thread logsCounter = new Thread(() -> {
            try {
                for (int before = 0, now; ; before = now, Thread.sleep(5)) {
                    now = logs.getNbLogs();
                    logsTaken.addAndGet(Math.max(0, before - now));
                }
            } catch (InterruptedException e) {
                // the start is over
            }
        });
        logsCounter.setDaemon(true);
        final BlockingQueue<String> synchro = new LinkedBlockingQueue<>();
        HerowSynchroListener listener = new HerowSynchroListener() {
            @Override
            public void onSynchroInProgress() {
            }

            @Override
            public void onSynchroSuccess(HerowSdkSetup setup) {
                synchro.add("success, setup \"" + setup.getName() + "\"");
            }

            @Override
            public void onSynchroFinished() {
            }

            @Override
            public void onSynchroFail(int httpErrorCode, String message) {
                synchro.add("failed, code " + httpErrorCode + " " + message);
            }
        };
        sdk.registerSynchroListener(listener);
        if (server != null) {
            // The SDK's own URL setting: a root (Base64, like the built-in ones) for the url type MainApplication selects.
            UrlManager.INSTANCE.associate(Url.UrlType.PROD, new UrlRootHerow(
                    Base64.encodeToString(server.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                    new TokenLogin(System.getProperty("milaza.clientId", "standin-client"),
                            System.getProperty("milaza.clientSecret", "standin-secret"),
                            System.getProperty("milaza.redirectUri", "http://127.0.0.1/login"), false)));
            sdk.initUrlType(Url.UrlType.PROD);
            print("SDK pointed at " + server + " (url type PROD)");
            // The JavaScript app's part: the user's answers to the optins, then a synchronization.
            sdk.updateOptin(OPTIN.USER_DATA, true);
            sdk.updateOptin(OPTIN.STATUS, true);
            sdk.allOptinsAreUpdated();
            sdk.synchronize();
            print("Optins answered (USER_DATA, STATUS: granted), synchronization asked");
            logsCounter.start();
        }

        // The system runs the task manager's jobs: the immediate one starts its dispatcher.
        startTaskManager(app);
        print("Task manager started");
        String outcome = await(synchro::poll);
        print("SDK synchronization: " + (outcome != null ? outcome : "no answer within " + WAIT_MS / 1000 + " s"));
        if (server == null) {
            print("No milaza.server given: the optins stay unanswered, so the SDK sends nothing");
            return;
        }
        String herowId = await(() -> sdk.getUserInfo().getHerowId());
        print("User info: " + (herowId != null ? "sent, herow id " + herowId : "no herow id within " + WAIT_MS / 1000 + " s"));
        Integer taken = await(() -> logsTaken.get() > 0 ? logsTaken.get() : null);
        await(() -> null, 2000);
        logsCounter.interrupt();
        print("Analytics logs: " + (taken != null ? "uploaded (at least " + logsTaken.get() + " left the database; "
                : "no upload seen within " + WAIT_MS / 1000 + " s (") + logs.getNbLogs() + " stored now)");
    }

    private static String describe(View view) {
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            text.append(" [");
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i == 0 ? "" : ", ").append(describe(group.getChildAt(i)));
            }
            text.append("]");
        }
        return text.toString();
    }

    private static <T> T await(Callable<T> value) throws Exception {
        return await(value, WAIT_MS);
    }

    /** Waits up to the given time for a non-null value, while the system runs the main thread and the network job. */
    private static <T> T await(Callable<T> value, long milliseconds) throws Exception {
        long end = System.currentTimeMillis() + milliseconds;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null || System.currentTimeMillis() > end) return result;
            runJob(JOB_NETWORK);
            Thread.sleep(50);
        }
    }
}
