package com.zenratec.connectplace.actions.model.notification;

import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.PlaceInformation;

/**
 * Content of a place to be shown as an Android notification.
 */
public interface PlaceNotification extends PlaceInformation {

  /**
   * The campaign the notification belongs to. The campaign filters read its filters and intervals.
   */
  Campaign getCampaign();

  int getDelay();
}
