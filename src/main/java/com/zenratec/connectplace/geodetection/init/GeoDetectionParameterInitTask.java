/*
 * Task-flow task queued by GeoDetectionParameter's constructor; it passes the application context
 * to initialize, which releases callers blocked on readiness.
 */
package com.zenratec.connectplace.geodetection.init;

import com.zenratec.taskmanager.tasks.TaskNeutral;

/**
 * The initialization geo detection parameter task.
 */
public class GeoDetectionParameterInitTask extends TaskNeutral {

  @Override
  public void execute() {
    GeoDetectionParameter.INSTANCE.initialize(applicationContext());
  }
}
