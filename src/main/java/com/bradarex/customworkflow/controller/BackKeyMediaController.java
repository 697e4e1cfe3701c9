/*
 * A MediaController whose Back key acts for the whole screen: the press is consumed and the
 * release calls the Activity's onBackPressed, while other keys get the default handling.
 */
package com.bradarex.customworkflow.controller;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

public class BackKeyMediaController extends MediaController {

    public BackKeyMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The context must be an Activity, because the release casts it to one.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        return true;

            else if (event.getAction() == KeyEvent.ACTION_UP) {
                ((Activity) getContext()).onBackPressed();
                return true;

            } // else if
        } // if Back Key

        return super.dispatchKeyEvent(event);

    } // dispatchKeyEvent()

}
