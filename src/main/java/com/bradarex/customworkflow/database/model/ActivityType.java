package com.bradarex.customworkflow.database.model;

/**
 * <h1>Activity Type Declaration</h1>
 * Activity types used by the main capture activity.
 */
public enum ActivityType {
    IMAGE_SLIDER_ACTIVITY,
    IMAGE_CAPTURE_ACTIVITY,
    GALLERY_IMAGE_ACTIVITY,
    ENABLE_LOCATION_SETTINGS,
    SIGNATURE_CAPTURE_ACTIVITY,
    VIDEO_CAPTURE_ACTIVITY,
    VIDEO_PLAY_ACTIVITY,
    GALLERY_VIDEO_ACTIVITY,
    BARCODE_ACTIVITY,
    LIST_CONTACT_ACTIVITY,
    DRAWING_ACTIVITY;
}
