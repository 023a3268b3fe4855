/*
 * Runs a batch of file operations in the background, one FileParameter at a time. For each one
 * that runs, the pair of loader method and encryption method selects a FileManager call, and
 * progress is reported with that parameter. A failure does not stop the batch: the exception is
 * stored on its parameter and logged, and the loop moves on. The same array is returned, so the
 * caller can read each parameter's exception field.
 */
package com.zenratec.util.file;

import com.zenratec.util.Log;
import com.zenratec.util.asyncTask.DoActionImpl;

/**
 * DoActionFile is an implementation of {@link DoActionImpl} to manage files
 */
public class DoActionFile extends DoActionImpl<FileParameter, FileParameter, FileParameter> {

    public final static String TAG = "DoActionFile";

    @Override
    public FileParameter[] doInBackground(final FileParameter... params) {
        FileManager fileManager = FileManager.INSTANCE;
        Log.d("file", "getParam");
        for (final FileParameter fileParameter : params) {
            try {
                // Cancellation is checked before each item; once cancelled, the remaining items
                // are skipped, report no progress and keep a null exception.
                if (!isCancelled()) {
                    // A null loader or encryption method throws NullPointerException in the
                    // switch, which the catch below records on that parameter.
                    switch (fileParameter.fileLoaderMethod) {
                        case ZIP:
                            switch (fileParameter.encryptionMethod) {
                                case NO_ENCRYPTION:
                                // DECRYPT has no zip variant of its own and takes the same plain
                                // zip path as NO_ENCRYPTION.
                                case DECRYPT:
                                    fileManager.zip(fileParameter.fileSource, fileParameter.fileDestination,
                                            fileParameter.zipFileTracking);
                                    break;
                                case ENCRYPT:
                                    fileManager.zipAndEncrypt(fileParameter.fileSource, fileParameter.fileDestination,
                                            fileParameter.zipFileTracking);
                                    break;
                            }
                            break;
                        // Unzipping supports all three modes: plain, decrypt while extracting, or
                        // encrypt while extracting.
                        case UNZIP:
                            switch (fileParameter.encryptionMethod) {
                                case NO_ENCRYPTION:
                                    fileManager.unzip(fileParameter.fileSource, fileParameter.fileDestination,
                                            fileParameter.zipFileTracking);
                                    break;
                                case DECRYPT:
                                    fileManager.unzipAndDecrypt(fileParameter.fileSource, fileParameter.fileDestination,
                                            fileParameter.zipFileTracking);
                                    break;
                                case ENCRYPT:
                                    fileManager.unzipAndEncrypt(fileParameter.fileSource, fileParameter.fileDestination,
                                            fileParameter.zipFileTracking);
                                    break;
                            }
                            break;
                        // Copying ignores zipFileTracking and uses the plain, decrypt or encrypt
                        // copy depending on the mode.
                        case COPY:
                            switch (fileParameter.encryptionMethod) {
                                case NO_ENCRYPTION:
                                    fileManager.copyFile(fileParameter.fileSource, fileParameter.fileDestination);
                                    break;
                                case DECRYPT:
                                    fileManager.decrypt(fileParameter.fileSource, fileParameter.fileDestination);
                                    break;
                                case ENCRYPT:
                                    fileManager.encrypt(fileParameter.fileSource, fileParameter.fileDestination);
                                    break;
                            }
                            break;
                    }
                    // Reached only when the operation returned normally, because an exception
                    // jumps straight to the catch.
                    onProgress(fileParameter);
                }
            } catch (Exception e) {
                fileParameter.exception = e;
                Log.e(TAG, "Failed to do operation : " + fileParameter, e);
            }
        }
        // The returned array is the input array, with failures recorded in place.
        return params;
    }
}
