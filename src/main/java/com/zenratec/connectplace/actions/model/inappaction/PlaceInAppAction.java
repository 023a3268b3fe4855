package com.zenratec.connectplace.actions.model.inappaction;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.common.content.PlaceProximity;

/**
 * Content of a place to be shown as an action inside the app, in foreground. Its conditions name
 * the strategy (e.g. "=", ">=", "<=", "none") deciding when the action is shown.
 */
public interface PlaceInAppAction extends PlaceInformation {

  boolean hasCustomConditions();

  String getCustomConditions();

  String getDefaultConditions();

  /**
   * The proximity the place must have for the action to be shown.
   */
  PlaceProximity.PLACE_PROXIMITY getActionProximity();

  String getAction();

  @Override
  boolean hasContent();
}
