/*
 * Abstract support-library fragment base giving subclasses a shared loadPending flag.
 */
package com.bradarex.customworkflow.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment  {

    protected boolean loadPending;


}
