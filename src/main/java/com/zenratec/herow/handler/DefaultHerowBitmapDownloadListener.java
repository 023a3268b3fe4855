/*
 * Adapts a Bitmap response callback to a BitmapDownloadListener, tagging each outcome with the
 * download ID given at construction so the receiver can match it to its request. A success passes
 * the bitmap on with that ID.
 */
package com.zenratec.herow.handler;

import android.graphics.Bitmap;

import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloadListener;
import com.zenratec.taskmanager.io.ServerParameters;

public class DefaultHerowBitmapDownloadListener implements HerowBitmapDownloadListener {

    private final int downloadID;
    private final BitmapDownloadListener bitmapDownloadListener;

    public DefaultHerowBitmapDownloadListener(int downloadID, BitmapDownloadListener bitmapDownloadListener) {
        super();
        this.downloadID = downloadID;
        this.bitmapDownloadListener = bitmapDownloadListener;
    }

    @Override
    public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
        // The error code, message, exception and server parameters are not passed on; the receiver
        // learns only which download failed.
        bitmapDownloadListener.bitmapDownloadFailed(downloadID);
    }

    @Override
    public void responseReceived(Bitmap response, ServerParameters serverParameters) {
        bitmapDownloadListener.bitmapDownloaded(downloadID, response);
    }
}
