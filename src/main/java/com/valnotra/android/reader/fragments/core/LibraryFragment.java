package com.valnotra.android.reader.fragments.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibrariesListRequestEvent;
import com.valnotra.android.reader.fragments.library.LibrariesListFragment;
import com.valnotra.android.reader.fragments.library.LibrariesListFragment_;
import com.valnotra.android.reader.fragments.library.LibrariesMembershipFragment;
import com.valnotra.android.reader.fragments.library.LibrariesMembershipFragment_;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.HttpUtils;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * Libraries screen: an "all libraries" tab and a "my libraries" tab, each a child fragment that
 * asks this fragment for the list. The generated subclass sets prefs and the rest client, inflates
 * fragment_library and calls initItems() once the view exists.
 */
public class LibraryFragment extends BaseWaitDialogFragment implements BaseRequestEvent.OnResendRequestListener {
    public static final String TAG = LibraryFragment.class.getSimpleName();

    private static final String TAB_LIBRARIES = "libraries";
    private static final String TAB_MEMBERSHIP = "membership";

    ValnotraPrefs_ prefs;

    ValnotraRestClient restClient;

    private FragmentTabHost tabHost;

    private GetLibrariesListRequestEvent getLibrariesListRequestEvent;
    private Object getLibrariesListResponseListener;

    /**
     * Null until the first list arrives, so the tabs keep their current grids until then.
     */
    private ArrayList<LibraryEntity> libraries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLibrariesListRequestEvent = new GetLibrariesListRequestEvent(this);

        getLibrariesListResponseListener = new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void onGetLibrariesListResponse(GetLibrariesListRequestEvent.Response response) {
                if (response == null) return;
                if (!getLibrariesListRequestEvent.handleResponse(response)) return;
                dismissWaitDialog();
                if (response.entities == null) {
                    showMessage("Could not load libraries.");
                    return;
                }
                ArrayList<LibraryEntity> list = new ArrayList<>();
                for (LibraryEntity library : response.entities) {
                    list.add(library);
                }
                libraries = list;
                updateLibrariesListFragment();
                updateLibrariesMembershipFragment();
            }
        };
    }

    void initItems() {
        tabHost = (FragmentTabHost) getView().findViewById(android.R.id.tabhost);
        // Child fragments, so that each tab's getParentFragment() is this fragment.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.library_real_tab_content);
        tabHost.addTab(tabHost.newTabSpec(TAB_LIBRARIES).setIndicator(getTabIndicator("ALL LIBRARIES")),
                LibrariesListFragment_.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_MEMBERSHIP).setIndicator(getTabIndicator("MY LIBRARIES")),
                LibrariesMembershipFragment_.class, null);
        // Posted by the generated subclass, so the first tab's fragment is shown once the host is
        // attached, whichever came first.
        switchCurrentTab(0);
    }

    private View getTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.profile_dialog_tab_layout, null);
        ((TextView) view.findViewById(R.id.tab_title)).setText(title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(getLibrariesListResponseListener);
        // A request still awaiting its answer is sent again; otherwise the list is refreshed.
        if (!getLibrariesListRequestEvent.onResume()) {
            updateLibraries();
        }
    }

    @Override
    public void onPause() {
        try {
            BusProvider.getInstance().unregister(getLibrariesListResponseListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        dismissWaitDialog();
        super.onPause();
    }

    @Override
    public void onResendRequest() {
        showWaitDialog(1125);
    }

    /**
     * Requests the libraries list again; both tabs are refreshed when it arrives.
     */
    public void updateLibraries() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean online = HttpUtils.isNetworkAvailable(activity);
        LibrariesListFragment librariesListFragment = getLibrariesListFragment();
        if (librariesListFragment != null) {
            librariesListFragment.showNoConnectionPanel(!online);
        }
        LibrariesMembershipFragment librariesMembershipFragment = getLibrariesMembershipFragment();
        if (librariesMembershipFragment != null) {
            librariesMembershipFragment.showNoConnectionPanel(!online);
        }
        if (online) {
            showWaitDialog(1126);
            getLibrariesListRequestEvent.sendRequest(new GetLibrariesListRequestEvent.Request(LibraryFragment.class));
        } else {
            showMessage("No Internet connection.");
        }
    }

    /**
     * Gives the "all libraries" tab every library of the last answer.
     */
    public void updateLibrariesListFragment() {
        LibrariesListFragment fragment = getLibrariesListFragment();
        if (fragment != null && libraries != null) {
            fragment.updateLibrariesList(libraries);
        }
    }

    /**
     * Gives the "my libraries" tab the joined libraries of the last answer.
     */
    public void updateLibrariesMembershipFragment() {
        LibrariesMembershipFragment fragment = getLibrariesMembershipFragment();
        if (fragment != null && libraries != null) {
            ArrayList<LibraryEntity> joined = new ArrayList<>();
            for (LibraryEntity library : libraries) {
                if (library.isLibraryJoined()) {
                    joined.add(library);
                }
            }
            fragment.updateLibrariesList(joined);
        }
    }

    /**
     * Closes the drawer of an organisation library opened from the current tab. Returns true when
     * one was open.
     */
    public boolean closeDrawerIfOpened() {
        if (tabHost == null) {
            return false;
        }
        Fragment current = getChildFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (current instanceof LibrariesListFragment) {
            return ((LibrariesListFragment) current).closeDrawerIfOpened();
        }
        if (current instanceof LibrariesMembershipFragment) {
            return ((LibrariesMembershipFragment) current).closeDrawerIfOpened();
        }
        return false;
    }

    void switchCurrentTab(int index) {
        if (tabHost != null) {
            tabHost.setCurrentTab(index);
        }
    }

    private LibrariesListFragment getLibrariesListFragment() {
        return (LibrariesListFragment) getChildFragmentManager().findFragmentByTag(TAB_LIBRARIES);
    }

    private LibrariesMembershipFragment getLibrariesMembershipFragment() {
        return (LibrariesMembershipFragment) getChildFragmentManager().findFragmentByTag(TAB_MEMBERSHIP);
    }
}
