package com.zenratec.connectplace.geodetection.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationHelper {

  private static final String TAG = LocationHelper.class.getSimpleName();
  private final static double EARTH_EQUATORIAL_RADIUS = 6378137;

  /**
   * Moves the origin by distance metres along the bearing in degrees, on a sphere of equatorial
   * radius. For example, 1000 m gives an angular distance of 1000 / 6378137 ≈ 0.000157 rad.
   */
  public static GeographicLocation computeLocationForGivenDegree(final GeographicLocation originalGeographicLocation, final int distance,
                                                                 final double degrees) {
    final double angularDistance = distance / EARTH_EQUATORIAL_RADIUS;

    // first we need to convert lat and lon in radian
    final double latRad = degreesToRadians(originalGeographicLocation.latitude());
    final double lonRad = degreesToRadians(originalGeographicLocation.longitude());

    double latRad2 = Math.asin(
        Math.sin(latRad) * Math.cos(angularDistance)
            + Math.cos(latRad) * Math.sin(angularDistance) * Math.cos(degreesToRadians(degrees))
    );

    // The longitude is not wrapped, so near the antimeridian the result can fall outside
    // -180..180.
    double lonRad2 = lonRad + Math.atan2(
        Math.sin(degreesToRadians(degrees)) * Math.sin(angularDistance) * Math.cos(latRad),
        Math.cos(angularDistance) - Math.sin(latRad) * Math.sin(latRad2)
    );

    // The provider is taken from the origin, so the computed point reports the same source.
    return new GeographicLocation(originalGeographicLocation.provider(), radiansToDegrees(latRad2), radiansToDegrees(lonRad2));
  }

  public static Double degreesToRadians(double degree) {
    return degree * Math.PI / 180;
  }

  public static Double radiansToDegrees(double degree) {
    return degree * 180 / Math.PI;
  }

  /**
   * Determines whether one LocationResultState reading is better than the current LocationResultState fix
   *
   * @param currentBestLocation The current Location fix
   * @param newLocation         The new Location that you want to evaluate
   * @return true if new Location is better than current
   */
  public static boolean isBetterLocation(LocationResultState currentBestLocation, LocationResultState newLocation) {
    if (currentBestLocation == null) {
      // A new location is always better than no location
      return true;
    }
    if (newLocation == null) {
      // never change the current best LocationResultState because the new one is null
      return false;
    }
    // Any reading whose position differs counts as better; nothing else about the two readings is
    // compared here.
    return !currentBestLocation.samePosition(newLocation);
  }

  /**
   * Distance between two points on earth in <b>m</b>.
   */
  public static double distanceOnEarth(double lat1, double long1, double lat2, double long2) {
    // Radius of the earth. Used to de-normalize the normalized diff between two locations.
    final double radiusEarth = 6378137.0d;
    return distanceOnPlanet(lat1, long1, lat2, long2, radiusEarth);
  }

  /**
   * Distance between two points on planet, in the unit of the given radius.
   */
  public static double distanceOnPlanet(double lat1, double long1, double lat2, double long2, double radius) {
    lat1 = degreeToRadian(lat1);
    long1 = degreeToRadian(long1);
    lat2 = degreeToRadian(lat2);
    long2 = degreeToRadian(long2);

    // Haversine formula
    final double dLat = lat2 - lat1;
    final double dLon = long2 - long1;

    final double a = Math.pow(Math.sin(dLat / 2d), 2) + Math.pow(Math.sin(dLon / 2d), 2) * Math.cos(lat1) * Math.cos(lat2);
    // Rounding can push sqrt(a) slightly above 1 for nearly opposite points, and asin would then
    // return NaN; the min keeps it in range.
    final double c = 2d * Math.asin(Math.min(1d, Math.sqrt(a)));
    return radius * c;
  }

  /**
   * Convert degree to radian
   */
  public static double degreeToRadian(final double degree) {
    return degree * Math.PI / 180.0;
  }

  public static boolean isAllowedToGetLocation(final Context context) {
    return isGooglePlayServicesAvailable(context) && hasPermission(context);
  }

  private static boolean hasPermission(Context context) {
    // Before API 23, permissions are granted at install, so the runtime check is skipped. Either
    // fine or coarse location is enough.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private static boolean isGooglePlayServicesAvailable(final Context context) {
    final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    // SERVICE_UPDATING is accepted as available, as well as SUCCESS.
    return (ConnectionResult.SUCCESS == status ||
        ConnectionResult.SERVICE_UPDATING == status);
  }
}
