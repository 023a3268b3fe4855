package com.zenratec.herow.asyncTask.sdk;

import com.google.gson.JsonObject;

/**
 * Receives the whole SDK configuration answer each time a new setup is applied. Each updater reads
 * only its own part of it.
 */
public interface SdkUpdater {

    void update(JsonObject json);
}
