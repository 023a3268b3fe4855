/*
 * Callback with one method taking a FileDescription; DoActionFile hands it to FileManager's zip
 * and unzip calls.
 */
package com.zenratec.util.file;

public interface ZipFileTracking {

    void onUnzipFile(FileDescription fileDescription);
}
