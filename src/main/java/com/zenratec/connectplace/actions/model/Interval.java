/*
 * Read-only time span, given as a start and an end value of type long.
 */
package com.zenratec.connectplace.actions.model;

public interface Interval {

  long getStart();

  long getEnd();
}
