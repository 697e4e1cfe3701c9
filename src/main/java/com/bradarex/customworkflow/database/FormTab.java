/*
 * Enum of the four form list tabs, each carrying a localized title resource and a numeric id; enum
 * constants are process-wide singletons, so the setters change them for every caller.
 */
package com.bradarex.customworkflow.database;

import android.content.Context;

import com.pelvaro.workflows.R;

public enum FormTab {

    TEMPLATES("Templates", R.string.action_bar_title_templates,0),
    FAVORITES("Favorites", R.string.action_bar_title_favorite,1),
    IN_PROGRESS("In Progress", R.string.action_bar_title_in_progress,2),
    SUBMITTED("Submitted", R.string.action_bar_title_submitted,3);

    String mTitle = null;
    int mId = -1;
    private int mResId = -1;

    FormTab(String title, int resId, int id) {
        mTitle = title;
        mResId = resId;
        mId = id;
    }

    public void setId(int id) {
        mId =id;
    }

    public int getId() {
        return mId;
    }


    /**
     * Reads the string resource rather than mTitle, so setTitle has no effect on what this
     * returns; a null context yields an empty string.
     */
    public String getTitle(Context context) {
        if( context != null) {
            return  context.getString(mResId);
        }

        return "";
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
