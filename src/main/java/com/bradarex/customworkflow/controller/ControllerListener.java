/*
 * Callbacks through which a component fetches a controller by type, switches a labelled option,
 * records a permission under a key, and opens an activity with a title, type and parameters.
 */
package com.bradarex.customworkflow.controller;

import android.os.Bundle;

import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.PermissionType;

public interface ControllerListener {
    BaseController getController(ControllerType type);

    void setOption(String label, Boolean enabled);

    void setPermission(String key, PermissionType value);

    void openActivity(String activityTitle, ActivityType activityType, Bundle params);
}
