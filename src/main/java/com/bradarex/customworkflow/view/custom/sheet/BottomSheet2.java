package com.bradarex.customworkflow.view.custom.sheet;

import android.content.Context;
import android.support.annotation.MenuRes;

/**
 * The bottom sheet of the field views (date and file menus).
 */
public class BottomSheet2 extends BottomSheet {

    /**
     * Same behaviour as BottomSheet; only the type differs.
     */
    public BottomSheet2(Context context, CharSequence title, @MenuRes int menuRes, BottomSheetCallback callback) {
        super(context, title, menuRes, callback);
    }
}
