/*
 * Describes one file operation for DoActionFile: the action, the source and destination
 * descriptions, the encryption mode and a tracking callback. Every field except exception is
 * final. DoActionFile sets exception when that operation throws.
 */
package com.zenratec.util.file;

public class FileParameter {
    public enum FileLoaderMethod {ZIP, UNZIP, COPY}

    public enum EncryptionMethod {NO_ENCRYPTION, ENCRYPT, DECRYPT}

    public final FileLoaderMethod fileLoaderMethod;
    public final FileDescription fileSource;
    public final FileDescription fileDestination;
    public final EncryptionMethod encryptionMethod;
    /**
     * Passed only to the zip and unzip operations; copy operations ignore it.
     */
    public final ZipFileTracking zipFileTracking;
    /**
     * Stays null when the operation succeeded or never ran, so null alone does not show that it
     * ran.
     */
    public Exception exception;

    public FileParameter(FileLoaderMethod fileLoaderMethod, FileDescription fileSource, FileDescription fileDestination, EncryptionMethod encryptionMethod, ZipFileTracking zipFileTracking) {
        this.fileLoaderMethod = fileLoaderMethod;
        this.fileSource = fileSource;
        this.fileDestination = fileDestination;
        this.encryptionMethod = encryptionMethod;
        this.zipFileTracking = zipFileTracking;
    }

    @Override
    public String toString() {
        return fileLoaderMethod + ":" + fileSource + " to " + fileDestination + " on " + encryptionMethod;
    }
}
