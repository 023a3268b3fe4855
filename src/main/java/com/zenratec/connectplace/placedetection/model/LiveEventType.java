/*
 * The two kinds of live event: entering or leaving a zone.
 */
package com.zenratec.connectplace.placedetection.model;

public enum LiveEventType
{
  ENTER,
  EXIT
}
