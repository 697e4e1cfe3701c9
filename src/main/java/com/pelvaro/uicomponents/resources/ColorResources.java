package com.pelvaro.uicomponents.resources;

import com.pelvaro.workflows.R;

/**
 * Colours of the ui components, taken from the app's resource table.
 */
public final class ColorResources {
    /**
     * Resource ids from the workflows R class, offered under this package.
     */
    public static final int wuic_text_grey_dark = R.color.wuic_text_grey_dark;
    public static final int wuic_disabled_items_color = R.color.wuic_disabled_items_color;

    private ColorResources() {
    }
}
