/*
 * Receives server answers for requests built by ConnectionManager.compatibleParameters, recovers
 * the cache key from the URL's additional info, writes the body to that cache file unless the
 * answer is marked 304, and records its size. It then hands success or failure to
 * ConnectionManager, which delivers it to the waiting parser and listener.
 */
package com.zenratec.util.connection.manager;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.io.URLDescription;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;

import java.io.InputStream;

/**
 * Intercept any request answer to manage cache. After manage complete, it use ConnectionManager to transfer the event.
 */
public class CacheRequestAnswerListener implements RequestAnswerListener {
  private static final String TAG = CacheRequestAnswerListener.class.getSimpleName();

    @Override
    public void requestAnswerReceived(final URLDescription urlDescription, final InputStream inputStream,
                                      final ServerParameters serverParameters) {
        final String key = urlDescription.additionalInfo();
        // The key is the serialized FileDescription set by ConnectionManager.request, so parsing
        // it yields the same file.
        final FileDescription fileDescription = FileDescription.parse(key);
        final String myValue = serverParameters.get("X-Android-Response-Source");
        // When the header contains 304 nothing is written and the file already on disk stays as it
        // is; a missing header counts as a fresh body.
        if (myValue == null || !myValue.contains("304")) {
            Logger.d(TAG, "urlDescription=" + urlDescription + "|inputStream=" + inputStream + "|serverParameters=" + serverParameters);
            final long size = FileManager.INSTANCE.write(inputStream, fileDescription);
            // The size is recorded before delivery so the eviction task queued afterwards sees it
            // in the total.
            CacheFileManager.INSTANCE.updateSize(fileDescription, size);
            TaskDebugingKt.debugTaskVerbose("key=" + key + "|fileDescription=" + fileDescription + "|size=" + size);
        }
        ConnectionManager.INSTANCE.serverResponseReceived(key, fileDescription, serverParameters);
      Logger.d(TAG, "requestAnswerReceived - urlDescription: " + urlDescription.toString());
      Logger.d(TAG, "requestAnswerReceived - fileDescription: " + fileDescription.toString());
    }

    @Override
    public void requestAnswerFailed(final URLDescription urlDescription, final int errorCode, final String errorMessage,
                                    final Exception e, final ServerParameters serverParameters) {
        Logger.d(TAG, "urlDescription=" + urlDescription + "|errorCode=" + errorCode + "|errorMessage=" + errorMessage +
            "|serverParameters=" + serverParameters, e);
        // The failure is forwarded by the same key; no file is written or removed on this path.
        ConnectionManager.INSTANCE.serverResponseFailed(urlDescription.additionalInfo(), errorCode, errorMessage, e, serverParameters);
      Logger.d(TAG, "requestAnswerFailed - urlDescription: " + urlDescription.toString());
    }
}
