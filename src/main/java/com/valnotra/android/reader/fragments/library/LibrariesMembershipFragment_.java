/*
 * Subclass of LibrariesMembershipFragment that binds its views and click handlers and runs its UI
 * methods on the main thread. In onCreate it makes its own notifier current, registers itself as
 * the view listener, then restores the previous notifier. onCreateView keeps the parent's cached
 * view, and onViewCreated fires onViewChanged, which looks up the views, attaches the grid and
 * retry handlers and then calls init(). onDestroyView drops every view reference, and the builder
 * creates instances with their arguments.
 */
package com.valnotra.android.reader.fragments.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibrariesMembershipFragment_ extends LibrariesMembershipFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view for the lookups; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes registerOnViewChangedListener in init_ attach to this
        // fragment's own notifier rather than the previous one, which is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a view every lookup yields null, which is why onViewChanged checks each view
        // before attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns its cached thisView; the layout is inflated here only if that comes
        // back null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tab_library_membership, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent's cached thisView is not cleared, so the next onCreateView returns that same
        // tree and onViewChanged binds these fields again.
        contentView_ = null;
        noResultsText = null;
        librariesGridView = null;
        noConnectionPanel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, because init_ registered it with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LibrariesMembershipFragment_.FragmentBuilder_ builder() {
        return new LibrariesMembershipFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three lookups run on every view creation; a missing id leaves its field null.
        noResultsText = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_membership_search_no_results);
        librariesGridView = ((GridView) hasViews.internalFindViewById(R.id.library_membership_grid_view));
        noConnectionPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.library_membership_no_internet_connection));

        View retryConnectionText = hasViews.internalFindViewById(R.id.library_membership_retry_connection_text);
        if (retryConnectionText!= null) {
            retryConnectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetryConnectClick();
                }
            });
        }
        if (librariesGridView!= null) {
            librariesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid's adapter is a LibrariesAdapter, whose items are cast to
                    // LibraryEntity and passed to onLibraryClick.
                    onLibraryClick(((LibraryEntity) parent.getAdapter().getItem(position)));
                }
            });
        }
        if (librariesGridView!= null) {
            librariesGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onLibraryLongClick(((LibraryEntity) parent.getAdapter().getItem(position)));
                    // Returning true consumes the long press, so the normal click handler does not
                    // also open the library.
                    return true;
                }
            });
        }
        // Runs after the views are bound and, since onViewCreated comes before onResume, before
        // onResume registers the subscriber it creates.
        init();
    }

    @Override
    public final void showWaitDialog(final int code) {
        // Hands the call to the main thread through UiThreadExecutor with zero delay, so bus
        // handlers and other threads can call it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LibrariesMembershipFragment_.super.showWaitDialog(code);
            }
        }
        , 0L);
    }

    @Override
    public final void dismissWaitDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LibrariesMembershipFragment_.super.dismissWaitDialog();
            }
        }
        , 0L);
    }

    @Override
    public final void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LibrariesMembershipFragment_.super.showMessage(message);
            }
        }
        , 0L);
    }

    @Override
    public final void showLongMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LibrariesMembershipFragment_.super.showLongMessage(message);
            }
        }
        , 0L);
    }

    @Override
    protected final void initGridView(final ArrayList<LibraryEntity> itemsList, final String category, final String stringQuery, final String chosenOrdering) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LibrariesMembershipFragment_.super.initGridView(itemsList, category, stringQuery, chosenOrdering);
            }
        }
        , 0L);
    }

    /**
     * Carries no setters of its own; build() gives the new instance whatever arguments the base
     * builder holds.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LibrariesMembershipFragment_.FragmentBuilder_, LibrariesMembershipFragment>
    {


        @Override
        public LibrariesMembershipFragment build() {
            LibrariesMembershipFragment_ fragment_ = new LibrariesMembershipFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
