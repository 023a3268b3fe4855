/*
 * Fetches the SDK setup from the platform and passes the outcome to the stored status, the
 * registered updaters and the listeners. synchro() builds a GET request and adds an
 * If-Modified-Since header from the stored last update time. It then tells listeners that a
 * synchro is in progress and hands the request to the connection helper, with this object as the
 * callback. If the helper refuses the request, synchro() fails at once with code 412.
 * responseReceived parses the "setup" object and applies it to the status, the server time delta,
 * the IDFA parameters and every SdkUpdater only when it changed or was never loaded.
 * responseFailed reports errors the same way, and on code 418 with message "Unknown" it resets the
 * status and starts again.
 */
package com.zenratec.herow.asyncTask.sdk;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.cache.CacheParameters;
import com.zenratec.herow.handler.ResponseParserJsonObject;
import com.zenratec.herow.model.sdk.HerowSdkSetup;
import com.zenratec.herow.model.sdk.IdfaManager;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.herow.url.UrlMobileSdk;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.manager.ResponseListener;
import com.zenratec.util.file.FileUtils;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

/**
 * Synchronizes the Herow Sdk Setup data.
 */
public class HerowSdkSynchronizer implements ResponseListener<JsonObject> {
  private static final String TAG = HerowSdkSynchronizer.class.getSimpleName();

  static final String JSON_FIELD_SETUP = "setup";

  private final HerowSdkSynchroStatus sdkSynchroStatus;
  private final List<HerowSynchroListener> herowSynchroListeners;
  private final SimpleDateFormat dateFormat;
  /**
   * Static, so every synchronizer instance shares it and an updater registered once runs for all
   * of them, in registration order.
   */
  private static final List<SdkUpdater> SDK_UPDATERS = new ArrayList<>();
  private final ServerTimeProvider serverTimeProvider;
  private final IdfaManager idfaManager;

  /**
   * Register sdk updater.
   *
   * @param updater the updater
   */
  public static void registerSdkUpdater(SdkUpdater updater) {
    SDK_UPDATERS.add(updater);
  }

  /**
   * Instantiates a new Herow sdk synchronizer.
   *
   * @param sdkSynchroStatus     the sdk synchro status
   * @param serverTimeProvider   the server time provider
   * @param idfaManagerProvider the idfaManager
   */
  public HerowSdkSynchronizer(HerowSdkSynchroStatus sdkSynchroStatus, ServerTimeProvider serverTimeProvider,
      IdfaManager idfaManagerProvider) {
    this.sdkSynchroStatus = sdkSynchroStatus;
    this.serverTimeProvider = serverTimeProvider;
    this.idfaManager = idfaManagerProvider;
    // Gives the HTTP date form with a numeric zone offset; Locale.US keeps day and month names in
    // English whatever the device language is.
    dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that unregisters during a
    // callback does not break the loop; the synchronized blocks also keep registration from
    // overlapping a notification.
    herowSynchroListeners = new CopyOnWriteArrayList<>();
  }

  /**
   * Register herow synchro listener.
   *
   * @param herowSynchroListener the herow synchro listener
   */
  public void registerHerowSynchroListener(HerowSynchroListener herowSynchroListener) {
    synchronized (herowSynchroListeners) {
      herowSynchroListeners.add(herowSynchroListener);
    }
  }

  /**
   * Unregister herow synchro listener.
   *
   * @param herowSynchroListener the herow synchro listener
   */
  public void unregisterHerowSynchroListener(HerowSynchroListener herowSynchroListener) {
    synchronized (herowSynchroListeners) {
      herowSynchroListeners.remove(herowSynchroListener);
    }
  }

  /**
   * Synchronizes the Sdk Setup configuration from the Herow Platform.
   */
  public void synchro() {
    Logger.d(TAG, "synchro");
    UrlMobileSdk sdkConfig = new UrlMobileSdk().getSdkConfig();
    ResponseParserJsonObject parser = new ResponseParserJsonObject();

    HerowConnectorParameter connectorParameter =
        HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.GET, sdkConfig);

    // A stored time of 0 comes from an empty store or from reset(), so the first request, and any
    // request after a reset, asks for the whole setup. Note that the header carries the local time
    // the setup was saved, not the server's modified date.
    if (this.sdkSynchroStatus.getLastUpdateTime() != 0) {
      String date = dateFormat.format(new Date(this.sdkSynchroStatus.getLastUpdateTime()));
      Logger.d(TAG, "last modified: %s ", date);
      connectorParameter.getUrl().addHeader("If-Modified-Since", date);
    }

    connectorParameter.setStorage(FileUtils.Storage.APPLICATION_INTERNAL);

    // Listeners hear about the start before the request is sent, so they see the in-progress state
    // even when connect refuses and responseFailed runs straight away.
    synchronized (herowSynchroListeners) {
      for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
        herowSynchroListener.onSynchroInProgress();
      }
    }

    // A refused connect goes through responseFailed with a made-up 412, so listeners still get
    // fail and then finished, and the work-in-progress flag is cleared.
    if (!new HerowDoActionConnectionWithUser().connect(connectorParameter, parser, this)) {
      responseFailed(412, "Quota reached or Optin not ask", new Exception(), new ServerParameters());
    }
  }

  @Override public void responseReceived(JsonObject result, ServerParameters serverParameters) {
    debugTaskVerbose("result=" + result + "|serverParameters=" + serverParameters);

    if (result.has(JSON_FIELD_SETUP)) {
      HerowSdkSetup sdkSetup = GsonProvider.gson.fromJson(result.get(JSON_FIELD_SETUP), HerowSdkSetup.class);

      // Applied on every parsed setup, before the change check, so the cache interval follows the
      // server even when nothing else changed.
      CacheParameters.instance.setCacheInterval(sdkSetup.getCacheInterval());

      debugTaskVerbose("sdkSetup=" + sdkSetup);

      // If a getter throws AssertionError here, only this log line is lost; processing continues.
      try {
        Logger.d(TAG, "name: %s - modifiedDate: %s - checkInterval: %s", sdkSetup.getName(),
            sdkSetup.getModifiedDate().toString(), sdkSetup.getSchedulingInterval());
      } catch (AssertionError assertionError) {
        Logger.d(TAG, assertionError.getMessage());
      }

      // isLoaded is false after construction or reset(), which forces one full pass per process
      // even for an unchanged setup. In that case update() stores nothing, because it checks
      // isDifferent again, but it still sets the refresh time and marks the status loaded.
      if (sdkSynchroStatus.isDifferent(sdkSetup) || !sdkSynchroStatus.isLoaded()) {
        debugTaskVerbose("Different or not loaded");

        sdkSynchroStatus.update(sdkSetup);
        serverTimeProvider.updateDelta(sdkSetup.getReferenceDate());
        idfaManager.updateParameters(result);

        // Each updater gets the whole response object, not just the "setup" part, so it can read
        // its own sections.
        for (SdkUpdater sdkUpdater : SDK_UPDATERS) {
          debugTaskVerbose("sdkUpdater=" + sdkUpdater);

          sdkUpdater.update(result);
        }
      }
      // Success is reported even when the setup was unchanged and no updater ran.
      synchronized (herowSynchroListeners) {
        for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
          debugTaskVerbose("herowSynchroListener=" + herowSynchroListener);

          herowSynchroListener.onSynchroSuccess(sdkSetup);
        }
      }
    } else {
      debugTaskVerbose("Bad JSON");

      Logger.e(TAG, "The Sdk Setup feed is empty - synchro can't be fulfill");
      synchronized (herowSynchroListeners) {
        for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
          debugTaskVerbose("herowSynchroListener=" + herowSynchroListener);

          herowSynchroListener.onSynchroFail(-1, "The SDK Setup feed is empty");
        }
      }
      // The status is reset after the fail notification; this clears the stored times, so the next
      // synchro asks for everything and isTimeToUpdate becomes true.
      sdkSynchroStatus.reset();
    }

    synchronized (herowSynchroListeners) {
      for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
        debugTaskVerbose("herowSynchroListener=" + herowSynchroListener);

        herowSynchroListener.onSynchroFinished();
      }
    }
    // Cleared last, after all listeners are notified; update() may already have cleared it when
    // the setup changed.
    sdkSynchroStatus.workIsFinished();
  }

  @Override
  public void responseFailed(int httpCode, String message, Exception exception, ServerParameters serverParameters) {
    Logger.e(exception, TAG, "The SDK can't connect to the Herow Platform - " + message + "  - http code : ",
        httpCode);
    synchronized (herowSynchroListeners) {
      for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
        herowSynchroListener.onSynchroFail(httpCode, message);
      }
    }
    synchronized (herowSynchroListeners) {
      for (HerowSynchroListener herowSynchroListener : herowSynchroListeners) {
        herowSynchroListener.onSynchroFinished();
      }
    }
    sdkSynchroStatus.workIsFinished();
    // After reset() the last update time is 0, so the repeated synchro runs without
    // If-Modified-Since and fetches the full setup.
    if (message.equalsIgnoreCase("Unknown") && httpCode == 418) {
      sdkSynchroStatus.reset();
      synchro();
    }
  }
}
