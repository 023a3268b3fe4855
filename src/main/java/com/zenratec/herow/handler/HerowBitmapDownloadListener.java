/*
 * Marks a ResponseListener that receives a Bitmap from a download request.
 */
package com.zenratec.herow.handler;

import android.graphics.Bitmap;

import com.zenratec.util.connection.manager.ResponseListener;

public interface HerowBitmapDownloadListener extends  ResponseListener<Bitmap> {
}
