/*
 * Inflates book_detailed_comment_tab into BookDetailedCommentTab and fills its four view fields
 * through the AndroidAnnotations view notifier. The constructors register the instance as a
 * listener. onFinishInflate inflates the layout once and triggers onViewChanged. The build
 * factories call onFinishInflate themselves for views made in code.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailedCommentTab_ extends BookDetailedCommentTab implements HasViews,
	OnViewChangedListener {

/**
 * Set on the first inflation, so repeated onFinishInflate calls do not inflate the layout into the
 * same view again.
 */
private boolean alreadyInflated_ = false;

private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

public BookDetailedCommentTab_(final Context context) {
	super(context);
	init_();
}

public BookDetailedCommentTab_(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	init_();
}

public BookDetailedCommentTab_(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
	init_();
}

public static BookDetailedCommentTab build(final Context context) {
	BookDetailedCommentTab_ instance = new BookDetailedCommentTab_(context);
	instance.onFinishInflate();
	return instance;
}

@Override
public final void onFinishInflate() {
	if (!alreadyInflated_) {
		alreadyInflated_ = true;
		// Must come before the notify call, because onViewChanged finds views by id in the
		// inflated layout.
		inflate(getContext(), R.layout.book_detailed_comment_tab, this);
		onViewChangedNotifier_.notifyViewChanged(this);
	}
	super.onFinishInflate();
}

private void init_() {
	// Swaps in this view's notifier only for the registration, then restores the previous one.
	OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
	OnViewChangedNotifier.registerOnViewChangedListener(this);
	OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings({
	"unchecked",
	"TypeParameterHidesVisibleType"
})
@Override
public final <T extends View> T internalFindViewById(final int resId) {
	return (T) findViewById(resId);
}

public static BookDetailedCommentTab build(final Context context, final AttributeSet attrs) {
	BookDetailedCommentTab_ instance = new BookDetailedCommentTab_(context, attrs);
	instance.onFinishInflate();
	return instance;
}

public static BookDetailedCommentTab build(final Context context, final AttributeSet attrs, final int defStyle) {
	BookDetailedCommentTab_ instance = new BookDetailedCommentTab_(context, attrs, defStyle);
	instance.onFinishInflate();
	return instance;
}

@Override
public final void onViewChanged(final HasViews hasViews) {
	// No click listeners are attached here; only the four fields that bind writes to are looked
	// up.
	userAvatar = (ImageView) hasViews.internalFindViewById(R.id.comment_item_user_avatar);
	userName = (GothamFontTextView) hasViews.internalFindViewById(R.id.comment_item_username);
	publicationDate = (GothamFontTextView) hasViews.internalFindViewById(R.id.comment_item_date);
	reviewText = (GothamFontTextView) hasViews.internalFindViewById(R.id.comment_item_text);
}

}
