/*
 * Adds layout inflation and view wiring to BookDescriptionTab through the AndroidAnnotations view
 * API. Each constructor registers the instance as a view-changed listener. onFinishInflate then
 * inflates book_description_tab once and fires the notifier, whose onViewChanged callback looks up
 * every view field and hooks three click handlers to buyCurrentBook, hideTooltip and getSample.
 * The build factories serve code that creates the view directly, because they call onFinishInflate
 * themselves. postUpdateGetBookButton is rerouted onto the UI thread.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.FlowLayout;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDescriptionTab_ extends BookDescriptionTab implements HasViews,
	OnViewChangedListener {

/**
 * Guards against inflating the layout a second time when onFinishInflate is called again.
 */
private boolean alreadyInflated_ = false;

/**
 * A notifier owned by this instance: init_ registers this view on it, and it calls the view back
 * after inflation.
 */
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

public BookDescriptionTab_(final Context context) {
	super(context);
	init_();
}

public BookDescriptionTab_(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	init_();
}

public BookDescriptionTab_(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
	init_();
}

public static BookDescriptionTab build(final Context context) {
	// A view created in code gets no inflation callback, so the factory calls onFinishInflate
	// itself.
	BookDescriptionTab_ instance = new BookDescriptionTab_(context);
	instance.onFinishInflate();
	return instance;
}

@Override
public final void onFinishInflate() {
	if (!alreadyInflated_) {
		alreadyInflated_ = true;
		// Inflation must come before the notify call, because onViewChanged finds views by id and
		// would find none earlier.
		inflate(getContext(), R.layout.book_description_tab, this);
		onViewChangedNotifier_.notifyViewChanged(this);
	}
	// The superclass callback runs on every call, including repeat calls that skip inflation.
	super.onFinishInflate();
}

private void init_() {
	// This instance's notifier is made current only while registering, and the previous one is
	// then restored, so views built around it keep their own notifier.
	OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
	// prefs is created here, before inflation, so it exists before any view field is set.
	prefs = new ValnotraPrefs_(getContext());
	OnViewChangedNotifier.registerOnViewChangedListener(this);
	OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings({
	"unchecked",
	"TypeParameterHidesVisibleType"
})
@Override
public final <T extends View> T internalFindViewById(final int resId) {
	// The cast is unchecked. A view of the wrong type fails with ClassCastException where the
	// caller casts the result.
	return (T) findViewById(resId);
}

public static BookDescriptionTab build(final Context context, final AttributeSet attrs) {
	BookDescriptionTab_ instance = new BookDescriptionTab_(context, attrs);
	instance.onFinishInflate();
	return instance;
}

public static BookDescriptionTab build(final Context context, final AttributeSet attrs, final int defStyle) {
	BookDescriptionTab_ instance = new BookDescriptionTab_(context, attrs, defStyle);
	instance.onFinishInflate();
	return instance;
}

@Override
public final void onViewChanged(final HasViews hasViews) {
	scrollView = (ScrollView) hasViews.internalFindViewById(R.id.library_book_description_scroll_view);
	bookCover = (ImageView) hasViews.internalFindViewById(R.id.library_book_description_book_cover);
	bookRating = (ValnotraRatingBar) hasViews.internalFindViewById(R.id.library_book_rating);
	ratingCountView = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_book_rate_count);
	getBookButton = (GothamFontButton) hasViews.internalFindViewById(R.id.library_get_book_button);
	getSampleButton = (GothamFontButton) hasViews.internalFindViewById(R.id.library_get_sample_button);
	bookTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_book_description_book_title);
	bookAuthor = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_book_description_book_author);
	bookDescription = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_book_description_text);
	tagsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.library_book_tags_container);
	tagsLayout = (FlowLayout) hasViews.internalFindViewById(R.id.library_book_tags_layout);
	relatedBooksContainer = (LinearLayout) hasViews.internalFindViewById(R.id.related_books_container);
	relatedBooksLoadingText = (GothamFontTextView) hasViews.internalFindViewById(R.id.related_books_loading);
	relatedBooksRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.related_books_recycler_view);
	tooltipContainerHideView = (LinearLayout) hasViews.internalFindViewById(R.id.hide_library_bookdetails_tooltip_container);
	tooltipContainer = hasViews.internalFindViewById(R.id.library_bookdetails_tooltip_container);
	// Listeners are attached only to views the layout contains; a missing id leaves the field null
	// and the handler unset.
	if (getBookButton != null) {
		getBookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				buyCurrentBook();
			}
		});
	}
	if (tooltipContainerHideView != null) {
		tooltipContainerHideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				hideTooltip();
			}
		});
	}
	if (getSampleButton != null) {
		getSampleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				getSample();
			}
		});
	}
}

@Override
public final void postUpdateGetBookButton(final LibraryBookEntity bookItem) {
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			BookDescriptionTab_.super.postUpdateGetBookButton(bookItem);
		}
	}
	;
	// Posts the base update to the UI thread with no delay, so callers on other threads can use
	// it.
	UiThreadExecutor.runTask("", runnable, 0L);
}

}
