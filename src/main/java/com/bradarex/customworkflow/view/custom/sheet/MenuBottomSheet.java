package com.bradarex.customworkflow.view.custom.sheet;

import android.content.Context;
import android.support.annotation.MenuRes;

/**
 * The bottom sheet of the item menus (signature, forms list).
 */
public class MenuBottomSheet extends BottomSheet {

    /**
     * Same behaviour as BottomSheet; only the type differs.
     */
    public MenuBottomSheet(Context context, CharSequence title, @MenuRes int menuRes, BottomSheetCallback callback) {
        super(context, title, menuRes, callback);
    }
}
