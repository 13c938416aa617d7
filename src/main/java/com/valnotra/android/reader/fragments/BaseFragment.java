/*
 * Shows a short toast from a fragment, and does nothing when the fragment has no activity or its
 * activity is finishing.
 */
package com.valnotra.android.reader.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment{

    protected void showToastMessage(String message){
        // check if fragment is associated with an activity
        Activity activity = getActivity();
        if( (activity != null) && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
