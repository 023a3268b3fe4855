/*
 * Reports a downloaded bitmap or a failure, each tagged with its download ID.
 */
package com.zenratec.connectplace.common.utils.file.bitmap;

import android.graphics.Bitmap;

public interface BitmapDownloadListener {

	void bitmapDownloaded(int downloadID, Bitmap returnBitmap);

	void bitmapDownloadFailed(int downloadID);
}
