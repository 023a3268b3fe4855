/*
 * Read-only view of a campaign: an id, string filters, time intervals, and start and end dates as
 * longs.
 */
package com.zenratec.connectplace.actions.model;

import java.util.List;
import java.util.Map;

public interface Campaign {

  String getId();

  Map<String, String> getFilters();

  List<Interval> getIntervals();

  long getStartDate();

  long getEndDate();
}
