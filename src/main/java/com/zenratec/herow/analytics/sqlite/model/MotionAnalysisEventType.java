package com.zenratec.herow.analytics.sqlite.model;

/**
 * Kinds of input a MotionAnalysisEvent can carry.
 */
public enum MotionAnalysisEventType {
    APP_STATE, SCREEN_STATE, MOTION_STATE, LOCATION_UPDATE, NEARBY_PLACE_UPDATE
}
