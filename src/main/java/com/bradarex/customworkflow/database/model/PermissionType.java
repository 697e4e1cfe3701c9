package com.bradarex.customworkflow.database.model;

public enum PermissionType {
    READ_EXTERNAL_STORAGE,
    LOCATION,            // Enables Location Usage
    AUDIO,               // Enables Audio Recording
    CAMERA;
}
