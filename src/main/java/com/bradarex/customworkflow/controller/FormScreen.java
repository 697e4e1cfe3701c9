package com.bradarex.customworkflow.controller;

import android.os.Bundle;

import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;

import java.util.ArrayList;

/**
 * Interface that should be implemented by an activity that contains a set of form pages
 */
public interface FormScreen {
    /**
     * Method to show a value of a pages list
     * @param pages Pages to display
     * @param formMode Forms Mode
     */
    void showPages(ArrayList<CustomPage> pages, FormMode formMode);

    /**
     * Method to save pages.
     *
     * @param pages Pages to save
     * @param formSaveMode application reason for saving
     */
    void savePages(ArrayList<CustomPage> pages, FormSaveMode formSaveMode);

    /**
     * Returns the controller of the given type
     * @param controllerId ControllerType
     * @return the retrieved controller
     */
    BaseController getController(ControllerType controllerId);

    /**
     * Shows or hides the progress indicator
     * @param isVisible Visibility state of progress bar.
     */
    void setProgressVisible(Boolean isVisible);

    /**
     * Show activity for result
     *
     * @param requestCode Request Code for the activity
     * @param title       Title for the activity
     * @param type        One of the valid values from ActivityType
     * @param extras      The data to be send
     */
    void showActivity(int requestCode, String title, ActivityType type,
                      Bundle extras);

    /**
     * Request the permission mentioned in permissionType
     * @param requestCode id for the request sent
     * @param title title of the permission dialog
     * @param permissionType which permission is to be requested
     */
    void requestPermission(int requestCode, String title, PermissionType permissionType);
}
