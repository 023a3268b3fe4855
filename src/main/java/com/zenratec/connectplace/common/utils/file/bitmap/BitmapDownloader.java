/*
 * Contract for fetching one bitmap under an ID, with a listener passed along.
 */
package com.zenratec.connectplace.common.utils.file.bitmap;

public interface BitmapDownloader {

    void download(String fileParameter, int mawWidth, int maxHeight, int downloadID, BitmapDownloadListener bitmapDownloadListener);
}
