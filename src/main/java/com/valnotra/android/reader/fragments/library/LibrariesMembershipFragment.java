/*
 * Shows the user's joined libraries in a grid, opens a library's contents when an item is tapped,
 * and offers to leave it on a long press. Leaving sends a LeaveLibraryRequestEvent; the reply
 * comes back on the Otto bus to an anonymous subscriber that init() creates and onResume
 * registers, so init() has to run before the fragment resumes. Whatever the reply says, the parent
 * LibraryFragment_ is asked to reload, and the fresh list comes back through updateLibrariesList
 * into initGridView. The subscriber is only registered between onResume and onPause, so replies
 * arriving while paused are not handled here.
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
import com.valnotra.android.reader.bus.events.requests.library.LeaveLibraryRequestEvent;
import com.valnotra.android.reader.dialogs.LeaveLibraryDialog;
import com.valnotra.android.reader.fragments.core.BaseWaitDialogFragment;
import com.valnotra.android.reader.fragments.core.LibraryFragment_;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class LibrariesMembershipFragment extends BaseWaitDialogFragment implements
		LeaveLibraryDialog.OnLeaveLibraryListener,
        BaseRequestEvent.OnResendRequestListener {

	private static final String TAG = LibrariesMembershipFragment.class.getSimpleName();

    /**
     * Kept in a field so that onPause unregisters the same instance that onResume registered.
     */
    private Object leaveLibraryResponseListener;
    /**
     * Built in onCreate with this fragment, which implements OnResendRequestListener, so
     * onResendRequest is the callback it can use.
     */
    private LeaveLibraryRequestEvent leaveLibraryRequestEvent;

    /**
     * One backing list for the whole life of the fragment: it is cleared and refilled on each
     * update, so the adapter is always handed this same instance.
     */
    private ArrayList<LibraryEntity> libraryContentList = new ArrayList<LibraryEntity>();
    private LibrariesAdapter librariesAdapter;
    /**
     * Cached so later onCreateView calls, for example after returning from the back stack, return
     * the same view tree with its adapter instead of inflating a new one.
     */
    private View thisView;

    private Fragment organisationLibraryFragment;

	// Views
    protected GridView librariesGridView;
    protected GothamFontTextView noResultsText;
    protected LinearLayout noConnectionPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leaveLibraryRequestEvent = new LeaveLibraryRequestEvent(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; every later call returns the cached view.
        if (thisView == null) {
            thisView = inflater.inflate(R.layout.fragment_tab_library_membership, container, false);
        }
        return thisView;
    }

	/**
	 * Creates the bus subscriber for leave replies; it only builds the object, and onResume does
	 * the registering.
	 */
	public void init() {
        leaveLibraryResponseListener = new Object() {
            @Subscribe
            public void leaveLibraryResponseHandler(LeaveLibraryRequestEvent.Response response) {
                if (response == null) return;
                // handleResponse decides whether this reply goes further; when it returns false,
                // no message is shown and no reload is requested.
                if (!leaveLibraryRequestEvent.handleResponse(response)) return;

                // Shows the fixed text on success and the server's message on failure; in both
                // cases the parent then reloads the joined libraries.
                if (response.success)
                    showMessage("Left Library Successfully");
                else
                    showMessage(response.message);

                // update list of joined libraries
                ((LibraryFragment_) getParentFragment()).updateLibraries();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits reply handling to the resumed
        // state.
        BusProvider.getInstance().register(leaveLibraryResponseListener);
        ((LibraryFragment_) getParentFragment()).updateLibrariesMembershipFragment();
        // Lets the request event react to the resume; the call comes after registration, so a
        // reply it triggers can already be received.
        leaveLibraryRequestEvent.onResume();
    }

    @Override
    public void onPause() {
        // Otto throws IllegalArgumentException when the object is not registered, for example if
        // onResume never ran; that exception is caught here so the pause can continue.
        try {
            BusProvider.getInstance().unregister(leaveLibraryResponseListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        // Hides any wait dialog left open by a request that has not yet been answered.
        dismissWaitDialog();

        super.onPause();
    }

    /**
     * A null list is ignored and the grid keeps what it shows; otherwise the entries are copied
     * into the backing list before it is drawn.
     */
    public void updateLibrariesList(ArrayList<LibraryEntity> librariesList) {
        if (librariesList == null) {
            return;
        }
        libraryContentList.clear();
        libraryContentList.addAll(librariesList);
        // initGridView does not read these three arguments, so passing null changes nothing.
        String query = null;
        String category = null;
        String ordering = null;
        initGridView(libraryContentList, category, query, ordering);
    }

    /**
     * An empty list hides the grid and shows the no-results text; a non-empty one fills the grid.
     * The first fill creates the adapter, and later fills swap the list and notify it.
     */
    protected void initGridView(ArrayList<LibraryEntity> itemsList, String category, String stringQuery, String chosenOrdering) {
        Activity activity = getActivity();
        // Stops when the fragment is detached or its activity is closing, since the views and
        // adapter need a live activity.
        if (activity == null || activity.isFinishing()) return;

        if (itemsList.size() > 0) {
            librariesGridView.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);

            try {
                // The adapter is created once and attached to the grid; every later update goes
                // through setLibrariesList and notifyDataSetChanged.
                if (librariesAdapter == null) {
                    librariesAdapter = new LibrariesAdapter(activity, itemsList);
                    librariesGridView.setAdapter(librariesAdapter);
                } else {
                    librariesAdapter.setLibrariesList(itemsList);
                    librariesAdapter.notifyDataSetChanged();
                }
                // The parent may be null when detached, so the drawer is only closed while it
                // exists.
                if (getParentFragment() != null)
                    ((LibraryFragment_) getParentFragment()).closeDrawerIfOpened();

                librariesGridView.refreshDrawableState();
                // Only this non-empty branch dismisses the wait dialog; the empty branch leaves it
                // as it was.
                dismissWaitDialog();
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            // no results
            librariesGridView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog gets this fragment as its listener, so confirming it calls onLeaveLibrary with
     * the same entity.
     */
    protected void onLibraryLongClick(LibraryEntity libraryEntity) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        LeaveLibraryDialog dialog = LeaveLibraryDialog.newInstance(libraryEntity, this);
        // The cast assumes the host activity is a HomeActivity_.
        dialog.show(((HomeActivity_) activity).getSupportFragmentManager(), "leave_library_dialog");
    }

    protected void onLibraryClick(LibraryEntity libraryEntity) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        // The entity travels as a fragment argument under "library"; the instance is kept so
        // closeDrawerIfOpened can reach it later.
        organisationLibraryFragment = OrganisationLibraryFragment_.builder().library(libraryEntity).build();
        if (!activity.isFinishing()){
            ((HomeActivity_)activity).showOrganisationLibraryHeaderBar(true);
            // Added on top of the main content with a back stack entry, so Back pops it and shows
            // this grid again.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, organisationLibraryFragment, "organisation_library").addToBackStack("organisation_library").commit();
        }
    }

    @Override
    public void onLeaveLibrary(LibraryEntity libraryEntity) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (HttpUtils.isNetworkAvailable(activity)) {
            showWaitDialog(1129);
            leaveLibraryRequestEvent.sendRequest(new LeaveLibraryRequestEvent.Request(LibrariesMembershipFragment.class, libraryEntity));
        }
        else {
            showMessage("No Internet connection.");
        }
    }

    @Override
    public void onResendRequest() {
        // Shows the wait dialog again when the request event sends its request a second time.
        showWaitDialog(1130);
    }

    /**
     * Returns false when no library has been opened; otherwise it returns the opened fragment's
     * answer. Any Throwable, including a failed cast, also yields false.
     */
    public boolean closeDrawerIfOpened() {
        if (organisationLibraryFragment == null) return false;
        try {
            return ((OrganisationLibraryFragment) organisationLibraryFragment).closeDrawerIfOpened();
        }
        catch (Throwable e) {
            return false;
        }
    }

    public void showNoConnectionPanel(boolean showPanel) {
        if (showPanel) {
            noConnectionPanel.setVisibility(LinearLayout.VISIBLE);
            // bringToFront draws the panel above its siblings, such as the grid.
            noConnectionPanel.bringToFront();
        }
        else {
            noConnectionPanel.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Retrying only asks the parent to reload; the result reaches this fragment through
     * updateLibrariesList.
     */
    protected void onRetryConnectClick() {
        ((LibraryFragment_) getParentFragment()).updateLibraries();
    }
}
