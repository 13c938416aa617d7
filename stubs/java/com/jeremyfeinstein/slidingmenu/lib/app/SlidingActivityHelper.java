/*
 * Small working replacement for the SlidingMenu library's activity helper (not served). onCreate
 * makes the SlidingMenu; onPostCreate puts it in place of the activity's content view (or of the
 * registered above view when the activity set none), with the behind view as its menu, and
 * restores whether a menu was open.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";
    private static final String KEY_SECONDARY = "SlidingActivityHelper.secondary";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;
    private boolean attached;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (viewBehind == null || viewAbove == null) {
            throw new IllegalStateException("Both setBehindContentView and registerAboveContentView must be called before onPostCreate");
        }
        if (!attached) {
            attached = true;
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            // The activity's own content (with the views it has bound) becomes the above view.
            View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : viewAbove;
            contentParent.removeView(content);
            slidingMenu.setContent(content);
            contentParent.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_SECONDARY)) {
                slidingMenu.showSecondaryMenu(false);
            } else if (savedInstanceState.getBoolean(KEY_OPEN)) {
                slidingMenu.showMenu(false);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
        outState.putBoolean(KEY_SECONDARY, slidingMenu.isSecondaryMenuShowing());
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        viewAbove = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        viewBehind = view;
        slidingMenu.setMenu(view);
    }
}
