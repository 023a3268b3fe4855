package com.zenratec.taskmanager.io

/**
 * Called with the absolute path after the stream is written and closed.
 */
public interface FileTemporaryCreatorListener {

    /**
     * Method called after the file is created.
     * @param temporaryFilePath path for the temporary file
     */
    public fun fileTemporaryCreated(temporaryFilePath: String?)
}
