/*
 * Wraps one motion analysis as an app_mobile log. The constructor passes that log type to HerowLog
 * and attaches a HerowMotionAnalysisLogData. That payload is built from the summary, the analysis
 * type and the collected locations, app states, motions, screen states and nearby places.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisType;

import java.util.List;

public class HerowMotionAnalysisLog extends HerowLog {
    public HerowMotionAnalysisLog(MotionAnalysisLog motionAnalysisLog,
                                  MotionAnalysisType motionAnalysisType,
                                  List<GeographicLocation> locations,
                                  List<AppState> appStates,
                                  List<Motion> motions,
                                  List<ScreenState> screenStates,
                                  List<NearbyPlace> nearbyPlaces) {
        super(TYPE.app_mobile);
        setLogData(new HerowMotionAnalysisLogData(motionAnalysisLog,
                motionAnalysisType,
                locations,
                appStates,
                motions,
                screenStates,
                nearbyPlaces));
    }
}
