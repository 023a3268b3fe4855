/*
 * Builds the keyed payload of a motion analysis log. The subtype, analysis type, start and end
 * timestamps and every collected list are always stored. Static analyses also add a mean location,
 * and dynamic ones with at least two locations add start and end locations. Values go to the
 * inherited put as they are, except the analysis type, which is reduced to its enum name.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisType;

import java.util.List;

public class HerowMotionAnalysisLogData extends HerowLogData {
    private static final String KEY_START_TS = "start_ts";
    private static final String KEY_END_TS = "end_ts";
    public static final String KEY_MEAN_LOCATION = "mean_location";
    public static final String KEY_ANALYSIS_TYPE = "analysis_type";
    public static final String KEY_LOCATIONS = "locations";
    public static final String KEY_START_LOCATION = "start_location";
    public static final String KEY_END_LOCATION = "end_location";
    private static final String KEY_APP_STATES = "app_states";
    private static final String KEY_MOTIONS = "motions";
    private static final String KEY_SCREEN_STATES = "screen_states";
    private static final String KEY_NEARBY_PLACES = "nearby_places";

    public HerowMotionAnalysisLogData(MotionAnalysisLog motionAnalysisLog,
                                      MotionAnalysisType motionAnalysisType,
                                      List<GeographicLocation> locations,
                                      List<AppState> appStates,
                                      List<Motion> motions,
                                      List<ScreenState> screenStates,
                                      List<NearbyPlace> nearbyPlaces) {
        // Define log subtype
        put("subtype", SUB_TYPE.MOTION_ANALYSIS);

        // Define analysis type (STATIC / DYNAMIC)
        put(KEY_ANALYSIS_TYPE, motionAnalysisType.name());

        // Add log timestamps
        put(KEY_START_TS, motionAnalysisLog.getStartTs());
        put(KEY_END_TS, motionAnalysisLog.getEndTs());

        // Add static data
        if (MotionAnalysisType.STATIC == motionAnalysisType) {
            // Averages the summed coordinates over the location count. A summary with no recorded
            // location therefore gives NaN or infinite coordinates rather than an exception.
            put(KEY_MEAN_LOCATION, motionAnalysisLog.getMeanLocationLog());
        }

        // Add locations data
        put(KEY_LOCATIONS, locations);

        // Add app states data
        put(KEY_APP_STATES, appStates);

        // Add motions data
        put(KEY_MOTIONS, motions);

        // Add screen states data
        put(KEY_SCREEN_STATES, screenStates);

        // Add nearby places
        put(KEY_NEARBY_PLACES, nearbyPlaces);

        // Takes the locations in list order: the first becomes the start and the last becomes the
        // end. For example, with three fixes these are index 0 and index 2. With a single fix,
        // neither key is written.
        if (MotionAnalysisType.DYNAMIC == motionAnalysisType && locations.size() > 1) {
            MotionAnalysisLocation startLocation = new MotionAnalysisLocation(locations.get(0));
            MotionAnalysisLocation endLocation = new MotionAnalysisLocation(locations.get(locations.size() - 1));
            put(KEY_START_LOCATION, startLocation);
            put(KEY_END_LOCATION, endLocation);
        }
    }
}
