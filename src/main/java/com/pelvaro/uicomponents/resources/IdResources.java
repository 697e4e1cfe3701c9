package com.pelvaro.uicomponents.resources;

import com.pelvaro.workflows.R;

/**
 * View ids of the ui components, taken from the app's resource table.
 */
public final class IdResources {
    /**
     * View ids from the workflows R class, so layouts and code share one set of names.
     */
    public static final int clear_search = R.id.clear_search;
    public static final int cancel_search = R.id.cancel_search;
    public static final int search_input = R.id.search_input;
    public static final int search_icon = R.id.search_icon;
    public static final int sort_icon_actionbar = R.id.sort_icon_actionbar;

    private IdResources() {
    }
}
