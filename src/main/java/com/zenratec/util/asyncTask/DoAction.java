package com.zenratec.util.asyncTask;

/**
 * An action run on a batch of parameters, giving one result per parameter, that can be cancelled.
 */
public interface DoAction<Params, Result> {

    Result[] doInBackground(Params... params);

    void cancel(boolean state);

    boolean isCancelled();
}
