package com.pelvaro.uicomponents.resources;

import com.pelvaro.workflows.R;

/**
 * Drawables of the ui components, taken from the app's resource table.
 */
public final class DrawableResources {
    /**
     * Resource id from the workflows R class, for the ui components.
     */
    public static final int wuic_ico_search = R.drawable.wuic_ico_search;

    private DrawableResources() {
    }
}
