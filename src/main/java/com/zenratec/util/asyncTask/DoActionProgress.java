package com.zenratec.util.asyncTask;

/**
 * Receives the progress of a {@link DoAction}.
 */
public interface DoActionProgress<Progress> {

    void onProgress(Progress progress);
}
