/*
 * Decodes a bitmap cropped around its center and downsampled toward maxWidth by maxHeight, in two
 * passes. determineBounds reads only the image size into bitmapOptionsJustBounds. getBitmap then
 * uses that size with the stream it is given to choose a power-of-two sample size and decode a
 * centered region. Until bounds exist, or after clear, getBitmap returns null; clear also closes
 * the buffered stream kept by determineBounds.
 */
package com.zenratec.connectplace.common.utils.file.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.file.IOHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private BitmapFactory.Options bitmapOptionsJustBounds;
    private int maxHeight;
    private int maxWidth;
    private InputStream inputStream;

    public BitmapUtils(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public BitmapFactory.Options getBitmapOptionsJustBounds() {
        return bitmapOptionsJustBounds;
    }

    public boolean canDecodeBitmap() {
        return bitmapOptionsJustBounds != null;
    }

    public void determineBounds(InputStream inputStream) throws IOException {
        this.inputStream = new BufferedInputStream(inputStream, 65536);
        bitmapOptionsJustBounds = new BitmapFactory.Options();
        bitmapOptionsJustBounds.inJustDecodeBounds = true;
        // The mark has no read limit, so reset() works however far the bounds pass reads.
        this.inputStream.mark(Integer.MAX_VALUE);
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
        // no bitmap.
        BitmapFactory.decodeStream(this.inputStream, new Rect(), bitmapOptionsJustBounds);
        this.inputStream.reset();
        Logger.d(TAG, "determineBounds");
    }

    private BitmapFactory.Options getBitmapOptionsScale(double displayWidth, double displayHeight, BitmapFactory.Options bitmapOptions) {
        BitmapFactory.Options bitmapOptionsScale = new BitmapFactory.Options();
        // The smaller ratio keeps both sides at or above target: a 4000x3000 image with targets
        // 1000x1000 gives min(4.0, 3.0) = 3, and the cast drops any fraction.
        double sampleSize = Math.min((bitmapOptions.outWidth / displayWidth), (bitmapOptions.outHeight / displayHeight));
        bitmapOptionsScale.inSampleSize = (int) sampleSize;
        return bitmapOptionsScale;
    }

    private Rect computeCropRect(int width, int height, BitmapFactory.Options bitmapOptions) {
        int leftX = (bitmapOptions.outWidth - width) / 2;
        int topY = (bitmapOptions.outHeight - height) / 2;
        return new Rect(leftX, topY, leftX + width, topY + height);
    }

    public Bitmap getBitmap(InputStream inputStream) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 65536);
        if (bitmapOptionsJustBounds == null) {
            return null;
        }

        // Targets never exceed the image, so an image within the limits gets ratio 1 and is
        // decoded whole.
        int desiredWidth = Math.min(bitmapOptionsJustBounds.outWidth, maxWidth);
        int desiredHeight = Math.min(bitmapOptionsJustBounds.outHeight, maxHeight);

        BitmapFactory.Options bitmapOptions = getBitmapOptionsScale(desiredWidth, desiredHeight, bitmapOptionsJustBounds);
        Logger.d(TAG, "getBitmap");

        BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(bufferedInputStream, false);
        // Rounds down to a power of two, matching how the decoder treats sample sizes; 3 becomes
        // 2.
        int sampleSize = Integer.highestOneBit(bitmapOptions.inSampleSize);
        bitmapOptions.inSampleSize = sampleSize;
        try {
            // The crop is target size times sample size in full-resolution pixels, so decoding it
            // at that sample gives about the target: 2000x2000 from (1000,500) in the example,
            // giving 1000x1000.
            return bitmapRegionDecoder.decodeRegion(computeCropRect(desiredWidth * sampleSize, desiredHeight * sampleSize, bitmapOptionsJustBounds), bitmapOptions);
        } finally {
            bitmapRegionDecoder.recycle();
        }
    }

    public void clear() {
        bitmapOptionsJustBounds = null;
        IOHelper.closeStream(inputStream);
        inputStream = null;
    }

}
