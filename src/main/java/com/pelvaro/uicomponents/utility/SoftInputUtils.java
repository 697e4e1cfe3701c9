/*
 * Focuses an EditText, moves its caret to the end and asks the input method to show the soft
 * keyboard, 100 ms later on the view's queue; if either argument is null nothing happens.
 */
package com.pelvaro.uicomponents.utility;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utility to enforce focusing and thereafter showing the soft keyboard
 */

public class SoftInputUtils {
    public static void focusAndShowKeyboard(final InputMethodManager inputMethodManager, final EditText editText) {
        if (inputMethodManager != null && editText!=null ) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves the caret past the existing text, e.g. after "abc" to index 3, so
                    // typing appends.
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, 100);
        }
    }
}
