/*
 * Read-only description of a place and the notification content tied to it, combining Parcelable
 * with PlaceContent. Display fields such as title, image, thumbnail, tag, description, deep link
 * and text to speech each come with a has-check. It also carries proximity, position and radius,
 * dwell time, grouping, and flags for on-exit, persistent and in-app delivery.
 */
package com.zenratec.connectplace.actions.model;

import android.os.Parcelable;

import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.PlaceProximity;

public interface PlaceInformation extends Parcelable, PlaceContent {

  String getTitle();

  boolean hasTitle();

  String getImage();

  boolean hasImage();

  String getThumbnail();

  boolean hasThumbnail();

  public String getTag();

  /**
   * Takes a tag to test against, unlike the no-argument hasTag below.
   */
  public boolean hasTag(String tag);

  public boolean hasTag();

  public PlaceProximity.PLACE_PROXIMITY getPlaceProximity();

  public String getDeepLink();
  
  public String getDescription();
  
  public boolean hasDescription();

  public boolean hasDeepLink();
  
  public String getTextToSpeech();

  public boolean hasTextToSpeech();

  public boolean getNotificationIsOnExit();
  
  public boolean getNotificationIsPersistent();
  
  public double getDwellTime();

  public String getGroup();

  public String getGroupId();

  public boolean hasGroup();

  public double getLatitude();

  public double getLongitude();

  @Override
  public String getPlaceId();

  public int getRadius();

  public boolean hasContent();

  public boolean isInApp();
}
