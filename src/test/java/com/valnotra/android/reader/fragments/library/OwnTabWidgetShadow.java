package com.valnotra.android.reader.fragments.library;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks its tab widget up through the activity, which a fragment's
 * view being built in onCreateView is not yet part of; this one finds the host's own widget.
 */
@Implements(TabHost.class)
public class OwnTabWidgetShadow extends ShadowTabHost {

    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return (TabWidget) host.findViewById(android.R.id.tabs);
    }
}
