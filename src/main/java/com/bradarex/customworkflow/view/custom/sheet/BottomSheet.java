/*
 * Shows the visible items of a menu resource as the list of a dialog placed at the bottom of the
 * screen. Each show inflates a fresh menu, lets the callback change it through onPrepareMenu, then
 * keeps only the visible items and builds the dialog from their titles. The dialog's click and
 * dismiss listeners forward to the callback, and dismiss closes whatever dialog show created last.
 */
package com.bradarex.customworkflow.view.custom.sheet;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MenuRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions from a menu resource, shown at the bottom of the screen. The callback may
 * change the menu before it shows, hears which item was chosen and when the sheet closes.
 */
public class BottomSheet {

    /**
     * Receives the menu before it shows, the chosen item and the dismissal of the sheet.
     */
    public interface BottomSheetCallback {
        /**
         * Called from the dialog's dismiss listener, which also fires after a choice closes the
         * list or after dismiss().
         */
        void onDismissed();

        /**
         * Called before the visible items are collected, so items hidden here don't appear in the
         * list.
         */
        void onPrepareMenu(Menu menu);

        void onMenuItemSelected(MenuItem menuItem);
    }

    private final Context context;
    private final CharSequence title;
    private final int menuRes;
    private final BottomSheetCallback callback;
    /**
     * Null until show runs; each call to show replaces it with a new dialog.
     */
    private AlertDialog dialog;

    public BottomSheet(Context context, CharSequence title, @MenuRes int menuRes, BottomSheetCallback callback) {
        this.context = context;
        this.title = title;
        this.menuRes = menuRes;
        this.callback = callback;
    }

    public void show() {
        // A new menu on every show, so changes made in onPrepareMenu don't carry over to the next
        // show.
        Menu menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuRes, menu);
        if (callback != null) {
            callback.onPrepareMenu(menu);
        }

        // Only visible items are kept, so a list position maps to this list and not to the menu:
        // with items 0, 1, 2 and item 1 hidden, position 1 is item 2.
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onMenuItemSelected(items.get(which));
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (callback != null) {
                            callback.onDismissed();
                        }
                    }
                })
                .create();
        // The window gravity puts the dialog at the bottom of the screen instead of the center.
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        dialog.show();
    }

    public void dismiss() {
        // Before show there is no dialog and nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
