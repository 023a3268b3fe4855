/*
 * Runs cached requests: request maps each Url to a cache file, registers a parser and listener
 * under the file's serialized key, may answer at once from a file already on disk, then sends the
 * request to the server. CacheRequestAnswerListener later calls serverResponseReceived or
 * serverResponseFailed with that key; both remove the pending pair, so a registered pair is
 * answered at most once, notify its listener and queue cache eviction. The pending map is the
 * state shared between the request and answer paths.
 */
package com.zenratec.util.connection.manager;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.util.connection.Connector;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.Url;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The ConnectionManager manages request answer on cache.
 */
public class ConnectionManager {
  private static final String TAG = ConnectionManager.class.getSimpleName();

  public static final ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * An entry lives from request until the first answer or failure carrying the same key.
     */
    private final Map<String, CoupleParserListener<?>> parserListeners = new HashMap<>();

    private ConnectionManager() {
    }

    /**
     * Urls with equal urlHashCode get the same file name and therefore share one cache file and
     * key.
     */
    private static String toFileName(final Url url) {
      String fileName = "F" + url.urlHashCode();
      Logger.d(TAG, "filename: "+fileName);
      return fileName;
    }

    public static ConnectorParameter compatibleParameters(final HTTPMethod httpMethod, final Url url) {
        return compatibleParameters(httpMethod, url, null);
    }

    public static ConnectorParameter compatibleParameters(final HTTPMethod httpMethod, final Url url, final DataWriter dataToWrite) {
        // Wires CacheRequestAnswerListener as the answer handler, which request requires; the
        // two-argument form passes a null dataToWrite.
        return new ConnectorParameter(httpMethod, url, CacheRequestAnswerListener.class, dataToWrite);
    }

    public <R> void request(final ConnectorParameter connectorParameter, final ResponseParser<R> parser, final ResponseListener<R> listener) {
      Logger.d(TAG, "connectorParameter=" + connectorParameter + "|parser=" + parser + "|listener=" + listener);

      if (!CacheRequestAnswerListener.class.equals(connectorParameter.getRequestAnswerListener())) {
        Logger.d(TAG, "Bad connector parameter");
        throw new IllegalArgumentException("Incompatible connector parameter. Create it with " +
            "ConnectionManager.compatibleParameters to be sure.");
      }

      // When not ready, the work goes to preRequest with the same parser and listener, and nothing
      // is cached or sent in this call.
      if (!connectorParameter.prepareToRequest()) {
        Logger.d(TAG, "Not prepared, do pre-request first");
        connectorParameter.preRequest(connectorParameter, parser, listener);
        return;
      }
      final Url url = connectorParameter.getUrl();
      final FileDescription fileDescription = new FileDescription(connectorParameter.getStorage(), toFileName(url));
      // Refreshes the access time so eviction treats this file as recently used.
      CacheFileManager.INSTANCE.access(fileDescription);
      final String key = fileDescription.serialize();
      url.setAdditionalInfo(key);
      TaskDebugingKt.debugTaskVerbose("url=" + url + "|fileDescription=" + fileDescription + "|key=" + key);
      // A pending pair with the same key is replaced, so only the latest parser and listener
      // receive the answer.
      parserListeners.put(key, new CoupleParserListener<>(parser, listener));
      if (FileManager.INSTANCE.exists(fileDescription)) {
        if (connectorParameter.isUseCache()) {
          TaskDebugingKt.debugTaskVerbose("Send old answer");
          // Delivering now removes the pending pair, so when the server answer arrives the file is
          // rewritten for next time but this listener is not called again.
          serverResponseReceived(key, fileDescription, new ServerParameters());
        } else {
          TaskDebugingKt.debugTaskVerbose("Remove old answer");
          FileManager.INSTANCE.delete(fileDescription);
        }
      }
      Logger.d(TAG, "Connect to server");
      Connector.connectToServer(connectorParameter);
    }

    void serverResponseReceived(final String key, final FileDescription fileDescription, final ServerParameters serverParameters) {
        Logger.d(TAG, "key=" + key + "|fileDescription=" + fileDescription + "|serverParameters=" + serverParameters);
        // A null pair means the key was already answered or never registered; then nothing is
        // delivered and no eviction is queued.
        final CoupleParserListener<?> coupleParserListener = parserListeners.remove(key);
        Logger.d(TAG, "coupleParserListener=" +coupleParserListener );
        if (coupleParserListener != null) {
            try {
                Logger.d(TAG, "Transfer response");
                objectReady(coupleParserListener, serverParameters, fileDescription);
            } catch (final Exception e) {
                TaskDebugingKt.debugTaskError("Transfer failed", e);
                CacheFileManager.INSTANCE.remove(fileDescription);
                final ResponseListener<?> listener = coupleParserListener.listener;
                listener.responseFailed(418, "Unknown", e, serverParameters);
            }
            TaskFlowKt.taskFlow(new TaskClearCacheFileIfNeed()).enqueue();
        }
    }

    void serverResponseFailed(final String key, final int errorCode, final String errorMessage, final Exception exception,
                              final ServerParameters serverParameters) {

        Logger.d(TAG, "key=" + key + "|errorCode=" + errorCode + "|errorMessage=" + errorMessage + "|serverParameters=" + serverParameters, exception);
        final CoupleParserListener<?> coupleParserListener = parserListeners.remove(key);
        Logger.d(TAG, "coupleParserListener=" +coupleParserListener );
        if (coupleParserListener != null) {
            Logger.d(TAG, "Transfer failure");
            final ResponseListener<?> listener = coupleParserListener.listener;
            listener.responseFailed(errorCode, errorMessage, exception, serverParameters);
        }
        // Unlike the success path, eviction is queued even when no pending pair was found.
        TaskFlowKt.taskFlow(new TaskClearCacheFileIfNeed()).enqueue();
    }

    private static <R> void objectReady(final CoupleParserListener<R> coupleParserListener, final ServerParameters serverParameters,
                                        final FileDescription fileDescription) throws Exception {
        // The stream closes even when parse or the listener throws; the typed helper keeps parser
        // and listener on the same R.
        try (InputStream inputStream = FileManager.INSTANCE.openInputStream(fileDescription)) {
            coupleParserListener.listener.responseReceived(coupleParserListener.parser.parse(inputStream), serverParameters);
        }
    }

}
