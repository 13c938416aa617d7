/*
 * Shows a grid of libraries the user can open or join, and opens a chosen library as a new
 * fragment on top of this one. The parent fragment pushes lists in through updateLibrariesList,
 * which copies them and either refreshes the grid or shows the empty-state text. Tapping a
 * joinable library either opens it or shows a join dialog. Confirming the dialog sends a join
 * request, and the response comes back over the bus to the listener built by init, which is the
 * object registered in onResume and unregistered in onPause.
 */
package com.valnotra.android.reader.fragments.library;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.LibrariesAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.JoinLibraryRequestEvent;
import com.valnotra.android.reader.dialogs.JoinLibraryDialog;
import com.valnotra.android.reader.fragments.core.BaseWaitDialogFragment;
import com.valnotra.android.reader.fragments.core.LibraryFragment_;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class LibrariesListFragment extends BaseWaitDialogFragment implements JoinLibraryDialog.OnJoinLibraryListener, BaseRequestEvent.OnResendRequestListener {
    private final static String TAG = LibrariesListFragment.class.getSimpleName();
    /**
     * Cached so that repeated onCreateView calls on the same instance return the already inflated
     * view instead of inflating a new one.
     */
    private View thisView;
    /**
     * Bus subscriber that stays null until init runs.
     */
    private Object joinLibraryResponseListener;

    //request events
    private JoinLibraryRequestEvent joinLibraryRequestEvent;

    /**
     * Last library fragment opened by openLibrary; closeDrawerIfOpened forwards to it.
     */
    private Fragment organisationLibraryFragment;
    protected GothamFontTextView noResultsText;
    protected GridView librariesGridView;
    protected LinearLayout noConnectionPanel;
    private LibrariesAdapter librariesAdapter;
    /**
     * Owned copy of the latest list: it is cleared and refilled on each update, so the caller's
     * list is never handed to the adapter directly.
     */
    private ArrayList<LibraryEntity> libraryContentList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance and reused for every join request and response check.
        joinLibraryRequestEvent = new JoinLibraryRequestEvent(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (thisView == null) {
            thisView = inflater.inflate(R.layout.fragment_tab_libraries, container, false);
        }
        return thisView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing only while resumed means join responses that arrive while paused are not
        // handled here; the parent is then asked to push a fresh list.
        BusProvider.getInstance().register(joinLibraryResponseListener);
        ((LibraryFragment_) getParentFragment()).updateLibrariesListFragment();
        joinLibraryRequestEvent.onResume();
    }

    @Override
    public void onPause() {
        // Otto throws IllegalArgumentException when the object was never registered; that case is
        // ignored so pausing always goes on to dismiss the dialog.
        try {
            BusProvider.getInstance().unregister(joinLibraryResponseListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        dismissWaitDialog();
        super.onPause();
    }

    public void init() {
        joinLibraryResponseListener = new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void joinLibraryResponseHandler(final JoinLibraryRequestEvent.Response response) {
                if (response == null) return;
                // The event decides whether this response is one it should act on; a false result
                // drops it without a message or reload.
                if (!joinLibraryRequestEvent.handleResponse(response)) return;
                if (response.success) {
                    showMessage("Joined Library Successfully");
                    postOpenLibrary(((JoinLibraryRequestEvent.Response) response).library);
                } else {
                    showMessage(response.message);
                }
                ((LibraryFragment_) getParentFragment()).updateLibraries();
            }

        };
    }

    public void updateLibrariesList(ArrayList<LibraryEntity> newLibrariesList) {
        // A null list leaves the current grid untouched, while an empty list clears it and shows
        // the no-results text.
        if (newLibrariesList == null) return;
        libraryContentList.clear();
        libraryContentList.addAll(newLibrariesList);
        // The category, query and ordering arguments are not read by initGridView, so nulls are
        // passed.
        initGridView(libraryContentList, null, null, null);
    }

    protected void initGridView(ArrayList<LibraryEntity> itemsList, String category, String stringQuery, String chosenOrdering) {
        Activity activity = getActivity();
        // Skips all view work once the fragment is detached or its activity is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // For example, 3 libraries show the grid and hide the text; 0 libraries hide the grid and
        // show the text.
        if (itemsList.size() > 0) {
            librariesGridView.setVisibility(View.VISIBLE);
            this.noResultsText.setVisibility(View.GONE);
            try {
                // The adapter is created on the first non-empty list; later lists are swapped into
                // it and the grid is told to redraw.
                if (librariesAdapter == null) {
                    this.librariesAdapter = new LibrariesAdapter(activity, itemsList);
                    librariesGridView.setAdapter(librariesAdapter);
                } else {
                    librariesAdapter.setLibrariesList(itemsList);
                    librariesAdapter.notifyDataSetChanged();
                }
                if (getParentFragment() != null) {
                    ((LibraryFragment_) getParentFragment()).closeDrawerIfOpened();
                }
                librariesGridView.refreshDrawableState();
                // The wait dialog is dismissed only on the non-empty path, so an empty result
                // leaves any open dialog showing.
                dismissWaitDialog();
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            librariesGridView.setVisibility(View.GONE);
            this.noResultsText.setVisibility(View.VISIBLE);
        }
    }

    protected void onLibraryClick(LibraryEntity library) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Three outcomes: not joinable gives an error message, already joined opens the library,
        // otherwise the join dialog is shown.
        if (library.canJoin()) {
            if (library.isLibraryJoined()) {
                openLibrary(activity, library);
            } else {
                JoinLibraryDialog.newInstance(library, LibrariesListFragment.this).show(((HomeActivity_) activity).getSupportFragmentManager(), "join_library_dialog");
            }
        } else {
            showMessage("Not authorized. Please contact your library administrator.");
        }

    }

    @Override
    public void onJoinLibrary(LibraryEntity library) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Connectivity is checked first so no wait dialog is left waiting on a request that cannot
        // go out.
        if (HttpUtils.isNetworkAvailable(activity)) {
            showWaitDialog(1127);
            joinLibraryRequestEvent.sendRequest(new JoinLibraryRequestEvent.Request(LibrariesListFragment.class, library));
        } else {
            showMessage("No Internet connection.");
        }
    }


    @Override
    public void onResendRequest() {
        // Shows the wait dialog again when the request event reports that it is resending.
        showWaitDialog(1128);
    }

    public boolean closeDrawerIfOpened() {
        if (organisationLibraryFragment == null) {
            return false;
        }
        try {
            // Any failure, including a failed cast, is reported as "no drawer closed".
            return ((OrganisationLibraryFragment) organisationLibraryFragment).closeDrawerIfOpened();
        } catch (Throwable throwable) {
            return false;
        }
    }

    public void showNoConnectionPanel(boolean v) {
        if (v) {
            noConnectionPanel.setVisibility(View.VISIBLE);
            // Raised above its siblings so the panel draws over the grid.
            noConnectionPanel.bringToFront();
        } else {
            noConnectionPanel.setVisibility(View.GONE);
        }
    }

    protected void onRetryConnectClick() {
        ((LibraryFragment_)getParentFragment()).updateLibraries();
    }

    protected void postOpenLibrary(LibraryEntity library) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The activity check is repeated because the response can arrive after the activity has
        // started finishing.
        openLibrary(activity, library);
    }

    private void openLibrary(FragmentActivity activity, LibraryEntity library) {
        // A new fragment is built on each open, replacing the stored reference.
        organisationLibraryFragment = OrganisationLibraryFragment_.builder()
                .library(library)
                .build();
        ((HomeActivity_) activity).showOrganisationLibraryHeaderBar(true);
        // Added rather than replaced, so this list stays underneath and pressing back pops the
        // library off the back stack.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_activity_content, organisationLibraryFragment, "organisation_library")
                .addToBackStack("organisation_library")
                .commit();
    }
}
