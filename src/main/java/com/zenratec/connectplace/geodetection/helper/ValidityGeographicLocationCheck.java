/*
 * Task-manager validator that passes a LocationResultState when the validity flag of its last
 * location equals the flag given at construction, so one class serves both "must be valid" and
 * "must be invalid" checks.
 */
package com.zenratec.connectplace.geodetection.helper;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.conditions.Validator;

public class ValidityGeographicLocationCheck implements Validator<LocationResultState> {


  private final static String TAG = ValidityGeographicLocationCheck.class.getSimpleName();

  /**
   * Expected validity; false makes validate accept only invalid locations.
   */
  private final boolean beValid;

  public ValidityGeographicLocationCheck(final boolean beValid) {
    this.beValid = beValid;
  }

  @Override
  public boolean validate(final LocationResultState locationResultState) {
    // lastLocation() is dereferenced without a check, so it must be non-null.
    final GeographicLocation geographicLocation = locationResultState.lastLocation();
    Logger.d(TAG, "geographicLocation: " + geographicLocation);
    boolean lastLocationValidity = geographicLocation.valid();
    Logger.d(TAG, "beValid: " + beValid);
    Logger.d(TAG, "lastLocationValidity: " + lastLocationValidity);
    return lastLocationValidity == beValid;
  }
}
