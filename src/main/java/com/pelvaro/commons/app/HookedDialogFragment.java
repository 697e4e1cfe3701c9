/*
 * Forwards this dialog's resume and pause to the host activity's onForeground and onBackground
 * hooks, but only when the host is a HookedActivity.
 */
package com.pelvaro.commons.app;

import android.app.Activity;
import android.app.DialogFragment;

public class HookedDialogFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // getActivity() is null when the fragment is detached, and instanceof is false for null,
        // so no hook runs then.
        if (activity instanceof HookedActivity) {
            ((HookedActivity) activity).onForeground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof HookedActivity) {
            ((HookedActivity) activity).onBackground();
        }
    }

}
