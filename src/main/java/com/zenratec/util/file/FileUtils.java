package com.zenratec.util.file;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zenratec.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class FileUtils {

    public static final String TAG = "FileUtils";

    public enum ExternalStorage {
        read,
        read_write,
        wrong
    }

    /**
     * Constant names appear in serialized FileDescription strings, so renaming one stops parse()
     * from reading stored values. Declaration order feeds compareTo and hashCode.
     */
    public enum Storage {
        /**
         * the internal file location of the application data folder, the
         * associate path is: "home/path"
         */
        APPLICATION_INTERNAL,
        /**
         * the cache file location of the application data folder, the file
         * location of the cache, the associate path is: "cachePath"
         */
        APPLICATION_CACHE,
        /**
         * the external file location of the application data folder, the
         * associate path is: "externalPath"
         */
        APPLICATION_EXTERNAL,
        /**
         * the Assets location of the application, the associate path is a void
         * path
         */
        APPLICATION_ASSETS,
        /**
         * the fileManager will check first if there is an external files
         * location writable else, will choose APPLICATION_INTERNAL the
         * associate path is: "home/path"
         */
        APPLICATION_INTERNAL_IF_EXTERNAL_NOT_AVAILABLE,
        /**
         * Files located in the external storage, sdCard on the phone, the
         * associate path is: "Environment.getExternalStorageDirectory()/path"
         */
        SD_CARD, RAW
    }

    public enum Operation {
        reading,
        writing,
        deleting
    }

    /**
     * A file with this name tells the Android media scanner to skip its directory.
     */
    public static final String FILE_NO_MEDIA = ".nomedia";

    /**
     * precise if the external storage is in "read/write" mode, in "read only"
     * mode, or "wrong"
     * <p/>
     * the return is {@code ExternalStorage.read},
     * {@code ExternalStorage.read_write}, {@code ExternalStorage.wrong}
     *
     * @return {@code ExternalStorage.read}, {@code ExternalStorage.read_write} or
     * {@code ExternalStorage.wrong}
     */
    public static ExternalStorage isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts as writable. Every state other than read-only mounting maps to
        // wrong.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return FileUtils.ExternalStorage.read_write;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return FileUtils.ExternalStorage.read;
        } else {
            return FileUtils.ExternalStorage.wrong;
        }
    }

    /**
     * Based on the current milliseconds, so two calls within the same millisecond return the same
     * name.
     */
    public static String getUnicFileName() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Copies until read returns 0 or -1. A zero-size buffer therefore copies nothing and still
     * returns true. Neither stream is closed, and an IOException yields false after logging.
     */
    public static boolean contentFromInputStream(final InputStream is, final OutputStream stream, final int buffseSize) {
        final byte[] buffer = new byte[buffseSize];
        int read = 0;
        try {
            while ((read = is.read(buffer)) > 0) {
                stream.write(buffer, 0, read);
            }
        } catch (IOException e1) {
            Log.e(TAG, e1, "contentFromInputStream : problem to copy content ");
            return false;
        }
        return true;
    }

    public static boolean write(final byte[] data, final OutputStream os) {
        try {
            os.write(data);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data", e);
            return false;
        }
        return true;
    }

    public static boolean write(final String data, final OutputStream os) {
        try {
            // getBytes() uses the platform default charset.
            os.write(data.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data", e);
            return false;
        }
        return true;
    }

    public static boolean write(final Bitmap bitmap, final OutputStream os) {
        try {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data", e);
            return false;
        }
    }
}
