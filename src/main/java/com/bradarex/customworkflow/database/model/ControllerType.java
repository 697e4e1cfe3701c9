package com.bradarex.customworkflow.database.model;

/**
 * <h1>Controller Type Declaration</h1>
 * Controller types used by the main capture activity.
 */
public enum ControllerType {
    AUDIO_CONTROLLER,
    ATTACHMENT_CONTROLLER,
    DRAWING_CONTROLLER;
}
