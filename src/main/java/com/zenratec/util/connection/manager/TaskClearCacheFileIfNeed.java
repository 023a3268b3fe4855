/*
 * Queued by ConnectionManager after answers to run CacheFileManager eviction off the caller.
 */
package com.zenratec.util.connection.manager;

import com.zenratec.taskmanager.tasks.TaskNeutral;

public class TaskClearCacheFileIfNeed extends TaskNeutral {

    @Override
    public void execute() {
        CacheFileManager.INSTANCE.clearIfNeed();
    }
}
