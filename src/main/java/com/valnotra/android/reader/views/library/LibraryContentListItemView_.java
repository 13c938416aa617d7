/*
 * Inflates the library list-row layout into this view, then binds its title, "see more" button,
 * book container and gap view to the inherited fields. The constructor registers this instance on
 * its own notifier. onFinishInflate, called by build() or by the framework, inflates the layout
 * once and fires that notifier, which runs onViewChanged to look up the children. Registration
 * must happen before inflation, or the fields stay null.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryContentListItemView_ extends LibraryContentListItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Temporarily installs this view's notifier as the static current one so that
     * registerOnViewChangedListener adds this instance to it. It then restores the previous
     * notifier so other views' registrations are not affected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LibraryContentListItemView build(Context context) {
        LibraryContentListItemView_ instance = new LibraryContentListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public LibraryContentListItemView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when both build() and the framework
        // call this method; super still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.library_content_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.list_title);
        seeMoreButton = (GothamFontButton) hasViews.internalFindViewById(R.id.list_see_more_button);
        libraryListItemBooksContainer = (LinearLayout) hasViews
                .internalFindViewById(R.id.library_list_item_books_container);
        phoneGapView = hasViews.internalFindViewById(R.id.phone_gap_view);
        // findViewById returns null when the id is absent from the layout, so the click handler is
        // attached only if the button exists.
        if (seeMoreButton != null) {
            seeMoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LibraryContentListItemView_.this.onSeeMoreButtonClick();
                }
            });
        }
    }

}
