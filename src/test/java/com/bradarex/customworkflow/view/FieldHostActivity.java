/*
 * Hosts field views in tests: onCreate nests a vertical container in a LinearLayout inside a
 * CustomScrollview, and the ControllerListener calls are answered from fields the test fills or
 * reads. getController returns whatever the test put in controllers, or null. setOption,
 * setPermission and openActivity only record their arguments, and nothing is started.
 */
package com.bradarex.customworkflow.view;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the page fragment's part for field views in tests: a field container two levels below a
 * CustomScrollview, the controllers the fields ask for, and a record of their requests.
 */
public class FieldHostActivity extends AccountAwareActivity implements ControllerListener {

    LinearLayout container;
    /**
     * Keyed by enum and filled by the test before a field asks for its controller.
     */
    final Map<ControllerType, BaseController> controllers = new EnumMap<>(ControllerType.class);
    final Map<String, Boolean> options = new HashMap<>();
    ActivityType openedType;
    Bundle openedParams;
    PermissionType permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomScrollview scrollView = new CustomScrollview(this);
        LinearLayout pageLayout = new LinearLayout(this);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        pageLayout.addView(container);
        scrollView.addView(pageLayout);
        setContentView(scrollView);
    }

    @Override
    public BaseController getController(ControllerType type) {
        return controllers.get(type);
    }

    @Override
    public void setOption(String label, Boolean enabled) {
        options.put(label, enabled);
    }

    @Override
    public void setPermission(String key, PermissionType value) {
        // Only the last value is kept; the key is not stored.
        permission = value;
    }

    @Override
    public void openActivity(String fieldKey, ActivityType activityType, Bundle params) {
        openedType = activityType;
        // Records the request instead of starting an activity; a later call overwrites both
        // fields.
        openedParams = params;
    }
}
