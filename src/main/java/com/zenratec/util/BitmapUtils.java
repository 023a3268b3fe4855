/*
 * Static helpers that load, scale and serialize Android bitmaps. download reads an HTTP image's
 * size in a bounds-only pass, then crops a centered region with a region decoder and samples it
 * toward the requested size, opening a second connection only if the stream could not be rewound.
 * The quick loaders open a file or content Uri as a read-only descriptor and hand it to
 * getBitmapQuickFromFileDescription. That method decodes bounds, picks a power-of-two sample size,
 * decodes, then rescales to the exact target. The rest compress bitmaps to byte arrays, decode a
 * Cursor blob, or rescale an existing bitmap.
 */
package com.zenratec.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtils {

    private static final String LOG_TAG = "ImageUtils";

    private static final Options sBitmapOptions = new Options();

    static {
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
    }

    /**
     * Download an image and decode its centered region, sampled down toward the requested size
     *
     * @param uri       the address of the image
     * @param reqWidth  the requested width
     * @param reqHeight the requested height
     */
    public static Bitmap download(String uri,
                                  int reqWidth,
                                  int reqHeight,
                                  int readTimeout,
                                  int connectionTimeout) {

        Bitmap decodedBitmap = null;
        InputStream is = null;

        Options decodeOption = null;
        HttpURLConnection connection = null;

        // Stays true unless the bounds pass finishes without an exception; when still true below,
        // the first stream is dropped and a new connection is opened.
        boolean readHeader = true;

        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            is = new BufferedInputStream(connection.getInputStream(), 1024 * 64);

            decodeOption = new Options();

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
            // header pass costs little memory.
            decodeOption.inJustDecodeBounds = true;

            if (is.markSupported()) {
                // The mark limit is the count available() reports; if the header pass reads past
                // it, reset throws and the IOException branch leaves readHeader true.
                is.mark(is.available());
                Rect outPadding = new Rect();
                BitmapFactory.decodeStream(is, outPadding, decodeOption);

                is.reset();
            }

            readHeader = false;

        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, e, "impossible to dowload image before getting size ", uri);
            return null;
        } catch (IOException e) {
            // if the size is known, the stream is opened again below
            Log.d(LOG_TAG, e, "impossible to reset mark when getting size ", uri);
        } finally {
            // A return in finally wins over the catch blocks: with no options or a zero width (for
            // example when mark is unsupported and no bounds were read), the stream and connection
            // are released and null is returned. A failed reset with known bounds falls through.
            if (decodeOption == null || decodeOption.outWidth == 0) {
                IOUtilities.closeStream(is);
                if(connection != null){
                    connection.disconnect();
                }
                return null;
            }
        }

        if (readHeader) {
            IOUtilities.closeStream(is);
            if(connection != null){
                connection.disconnect();
            }
            is = null;
        }

        try {
            // The stream is null only after the reset failure above, so the image is requested
            // again from the start.
            if (is == null) {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(readTimeout);
                is = new BufferedInputStream(connection.getInputStream(), 1024 * 64);
            }

            Options optionReal = new Options();
            // Example: a 1000x800 image with a 300x300 request gives final 300x300, ratios 3.33
            // and 2.67, and sample size 2. The crop is 600x600, starting at (200,100), which
            // decodes to 300x300.
            int finalWidth = Math.min(decodeOption.outWidth, reqWidth);
            int finalHeight = Math.min(decodeOption.outHeight, reqHeight);

            double widthRatio = ((double) decodeOption.outWidth) / finalWidth;
            double heightRatio = ((double) decodeOption.outHeight) / finalHeight;

            // The cast truncates the smaller ratio, so the cropped area always fits inside the
            // image; an image smaller than the request gives ratio 1 and keeps its full size.
            optionReal.inSampleSize = (int) Math.min(widthRatio, heightRatio);

            int croppedWidth = finalWidth * optionReal.inSampleSize;
            int croppedHeight = finalHeight * optionReal.inSampleSize;

            // Half of the leftover width and height is skipped on each side, centering the crop.
            int startX = (decodeOption.outWidth - croppedWidth) / 2;
            int startY = (decodeOption.outHeight - croppedHeight) / 2;

            Rect rect = new Rect(startX, startY, startX + croppedWidth, startY + croppedHeight);
            Log.d(LOG_TAG, "rect width:", rect.width(), " height:", rect.height());

            // The region decoder holds native memory, so it is recycled in finally even when
            // decodeRegion throws.
            BitmapRegionDecoder region = BitmapRegionDecoder.newInstance(is, false);
            try {
                decodedBitmap = region.decodeRegion(rect, optionReal);
            } finally {
                region.recycle();
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, e, "impossible after getting size to dowload image ", uri);
        } catch (IOException e) {
            Log.e(LOG_TAG, e, "impossible after getting size dowload image ", uri);
        } catch (IllegalArgumentException e) {
            // A crop rectangle the decoder rejects is logged with the image size, and null is
            // returned.
            Log.e(LOG_TAG, e, "impossible to crop the image width: ", decodeOption.outWidth, " - height ", decodeOption.outHeight);
        } finally {
            // Runs on every path after the size is known, releasing whichever connection is open.
            IOUtilities.closeStream(is);
            if(connection != null){
                connection.disconnect();
            }
        }
        return decodedBitmap;
    }

    /**
     * @param bitmap     le bitmap à resizer
     * @param reqHeight  la hauteur recherchée en px
     * @param matrix     non utilisé
     * @param filter     filter
     * @param reqWidth   la largeur recherchée en px
     * @param ignoreSize si true redimentionne selon la plus grande taille
     */
    public static Bitmap resizePictureQuick(Bitmap bitmap, int reqWidth, int reqHeight, Matrix matrix, boolean filter,
                                            boolean ignoreSize) {

        if (bitmap == null) {
            return null;
        }

        Bitmap ret = null;
        // With ignoreSize, both sides are scaled by one ratio. Example: 800x600 with request
        // 400x400 gives min(400/800, 400/600) = 0.5, so 400x300.
        if (ignoreSize) {

            final int oWidth = bitmap.getWidth();
            final int oHeight = bitmap.getHeight();

            double max = Math.max(oWidth, oHeight);

            double ratio = Math.min(reqWidth / max, reqHeight / (double) oHeight);

            ret = Bitmap.createScaledBitmap(bitmap, (int) (oWidth * ratio), (int) (oHeight * ratio), filter);
        } else {
            ret = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, filter);
        }

        // The source is recycled only when a new bitmap was made, since the scaler can hand back
        // the same instance; callers must not use the input afterwards.
        if (ret != bitmap) {
            bitmap.recycle();
        }

        return ret;
    }

    /**
     * Get a bitmap from a {@link Uri} quickly
     *
     * @param ignoreSize
     *            define if we keep image ratio or we respect requested size
     */
    public static Bitmap getBitmapQuick(Context context, Uri uri, int reqWidth, int reqHeight, boolean ignoreSize) {

        ContentResolver cr = context.getContentResolver();

        Bitmap b = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (uri != null) {
            try {
                parcelFileDescriptor = cr.openFileDescriptor(uri, "r");

                b = getBitmapQuickFromFileDescription(parcelFileDescriptor, reqWidth, reqHeight, ignoreSize);

            } catch (final FileNotFoundException e) {
                Log.e(LOG_TAG, e, "quick : ");
            } finally {
                // Decoding is finished here, so the descriptor is closed whether or not it
                // succeeded.
                IOUtilities.closeParcelFileDescriptor(parcelFileDescriptor);
            }
        }

        return b;
    }

    /**
     * Get a bitmap from a File quickly
     */
    public static Bitmap getBitmapQuickFromFile(File file, int reqWidth, int reqHeight, boolean ignoreSize) {

        Bitmap b = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (file != null) {
            try {
                parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                b = getBitmapQuickFromFileDescription(parcelFileDescriptor, reqWidth, reqHeight, ignoreSize);

            } catch (final FileNotFoundException e) {
                Log.e(LOG_TAG, e, "quick : ");
            } finally {
                IOUtilities.closeParcelFileDescriptor(parcelFileDescriptor);
            }
        }

        return b;
    }

    /**
     * Get a bitmap from a File quickly
     *
     * @param folder the folder containing the file
     * @param file   the name of the file
     */
    public static Bitmap getBitmapQuickFromFile(File folder, String file, int reqWidth, int reqHeight, boolean ignoreSize) {

        // A missing folder or name yields null without touching the file system.
        if(file != null && folder != null){
            return getBitmapQuickFromFile(new File(folder, file),reqWidth, reqHeight, ignoreSize);
        }

        return null;
    }

    /**
     * Get a bitmap from a FileDescription quickly
     */
    public static Bitmap getBitmapQuickFromFileDescription(ParcelFileDescriptor parcelFileDescriptor, int reqWidth, int reqHeight, boolean ignoreSize) {
        Bitmap b;
        final Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inJustDecodeBounds = true;
        // This first pass only reads the image dimensions into options.
        BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);

        // The target is half the source in each direction. Example: 4000x3000 becomes 2000x1500.
        final int oldWidth = options.outWidth >> 1;
        final int oldHeight = options.outHeight >> 1;

        // A requested height of -1 means keep the halved size.
        if (reqHeight == -1) {
            reqWidth = oldWidth;
            reqHeight = oldHeight;
        }

        final int min = Math.min(oldHeight, oldWidth);

        // Both sides are scaled by reqWidth over the shorter halved side. Example: 2000x1500 with
        // reqWidth 300 gives ratio 0.2 and a target of 400x300.
        if (ignoreSize) {
            final double ratio = reqWidth / (double) min;

            if (ratio < 1) {
                reqWidth = (int) (oldWidth * ratio);
                reqHeight = (int) (oldHeight * ratio);

            } else {
                reqWidth = (int) (oldWidth * ratio);
                reqHeight = (int) (oldHeight * ratio);

            }

        }

        int width = oldWidth;
        int height = oldHeight;

        int inSampleSize = 1;
        // The size doubles until either side would reach the target. Example: 2000x1500 against
        // 400x300 passes 1000x750 and 500x375, then stops at 250x187 with inSampleSize 8.
        while (width > reqWidth && height > reqHeight) {
            inSampleSize <<= 1;
            width >>= 1;
            height >>= 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        b = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        if (b != null) {

            // The sampled decode rarely matches exactly, so it is rescaled with filtering; the
            // intermediate bitmap is recycled unless the scaler returned it unchanged.
            if (options.outWidth != reqWidth || options.outHeight != reqHeight) {
                Bitmap tempBitmap = b;
                b = Bitmap.createScaledBitmap(b, reqWidth, reqHeight, true);
                if (b != tempBitmap) {
                    tempBitmap.recycle();
                }
            }
        }
        return b;

    }

    /**
     * Convert a bitmap to a byte array
     */
    public static byte[] convertBitmap(Bitmap b, CompressFormat compressType, int quality) {

        final ByteArrayOutputStream outS = new ByteArrayOutputStream();
        // The quality is passed straight to compress; the whole encoded image is held in memory.
        b.compress(compressType, quality, outS);

        final byte[] byteArray = outS.toByteArray();
        IOUtilities.flushStream(outS);
        IOUtilities.closeStream(outS);
        return byteArray;
    }

    /**
     * @param row    la colonne de type blob
     */
    public static Bitmap createFromCursor(Cursor cursor, final int row) {

        if (cursor == null) {
            return null;
        }
        // The row argument is used as the column index read from the cursor's current position.
        final byte[] blob = cursor.getBlob(row);
        if (blob == null) {
            return null;
        }

        Bitmap result = null;
        try {
            // A blob that cannot be decoded yields null, and an OutOfMemoryError is caught and
            // logged instead of propagating.
            result = BitmapFactory.decodeByteArray(blob, 0, blob.length, null);
        } catch (OutOfMemoryError outOfMemoryError) {
            Log.e(LOG_TAG, "createFromCursor not enough memory");
        }

        return result;
    }

    /**
     * Create a byte array representing the bitmap having being compressed
     *
     * @param bitmap        to compress
     * @param compressType  the compression format
     * @param compressLevel 0 to 100
     * @return the byte array
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap, CompressFormat compressType, int compressLevel) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(compressType, compressLevel, outputStream);
        byte[] bytesArray = outputStream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect on the already copied array.
            outputStream.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, e, "can't convert bitmap to byteArray");
        }
        return bytesArray;
    }
}
