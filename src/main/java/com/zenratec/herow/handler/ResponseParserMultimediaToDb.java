/*
 * Saves a downloaded image to a fixed file, decodes it at a reduced size, caches the bitmap in
 * MemoryCache under the URL's root path and returns it. parse copies the whole response to the
 * file inside a database transaction. decodeFile then reads the file twice, first for its bounds
 * and then for pixels with a power-of-two sample size. A null decode becomes an
 * IllegalStateException.
 */
package com.zenratec.herow.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenratec.util.Log;
import com.zenratec.util.cache.MemoryCache;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.manager.ResponseParser;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;
import com.zenratec.util.file.FileUtils;
import com.zenratec.util.sqlBridge.SQLiteDatabaseInterface;
import com.zenratec.util.sqlBridge.SQLiteOpenHelperActionInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResponseParserMultimediaToDb implements ResponseParser<Bitmap> {

    private static final String TAG = "ResponseParserMultimediaToDb";

    private final SQLiteOpenHelperActionInterface mSQLiteHelper;
    private final Url mUrl;

    public ResponseParserMultimediaToDb(SQLiteOpenHelperActionInterface sqLiteHelper, Url url) {
        super();
        mSQLiteHelper = sqLiteHelper;
        mUrl = url;
    }

    @Override
    public Bitmap parse(InputStream response) throws Exception {

        // Every call writes to the same file name, so each download overwrites the previous image
        // before it is decoded.
        FileDescription fileDescription = new FileDescription(FileUtils.Storage.SD_CARD, "AdtagMobile-Image-Downloaded.png");

        SQLiteDatabaseInterface db = mSQLiteHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            OutputStream outputStream = FileManager.INSTANCE.openOutputStream(fileDescription);

            try {
                copyStream(response, outputStream);

                // Marked successful only once the copy completes; an exception during the copy
                // leaves the transaction unmarked.
                db.setTransactionSuccessful();
            } finally {
                // The output stream is closed before decoding, so the written data is complete
                // when decodeFile reads the file back.
                outputStream.close();
            }
        } finally {
            Log.d(TAG, ">>> do the finally");
            db.endTransaction();

        }

        Bitmap bitmap = decodeFile(fileDescription);

        if (bitmap == null) {
            throw new IllegalStateException("Can't parse the bitmap");
        } else {
            MemoryCache.getInstance().putBitmap(mUrl.getUrlRootPath(), bitmap);
            return bitmap;
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so a
     * short final chunk is not padded; neither stream is closed here.
     */
    public void copyStream(InputStream is, OutputStream os) throws Exception {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        while (true) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    private Bitmap decodeFile(FileDescription fileDescription) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds the first pass fills outWidth and outHeight without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            InputStream boundsStream = FileManager.INSTANCE.openInputStream(fileDescription);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                boundsStream.close();
            }

            // The sample size doubles while both halved dimensions stay at least 70. For 400x300,
            // 200x150 and 100x75 pass and 50x37 fails, so scale is 4 and the result is about
            // 100x75. Unreadable bounds of -1 keep the scale at 1.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            InputStream bitmapStream = FileManager.INSTANCE.openInputStream(fileDescription);
            try {
                return BitmapFactory.decodeStream(bitmapStream, null, o2);
            } finally {
                bitmapStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
