/*
 * Concrete BookDetailsOverlayPhone that fills itself from the book_details_frame layout. Each of
 * the three constructors registers the instance with its own change notifier. onFinishInflate
 * inflates the layout once and fires the notifier, and the resulting onViewChanged call looks up
 * the details and edit dialogs by id. The build factories chain construction and onFinishInflate
 * for views made in code.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.dialogs.DialogBookDetails;
import com.valnotra.android.reader.views.dialogs.DialogBookEditPhone;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailsOverlayPhone_ extends BookDetailsOverlayPhone implements HasViews, OnViewChangedListener {

  /**
   * Set on first inflation, so a repeated onFinishInflate only forwards to the parent instead of
   * adding the layout again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BookDetailsOverlayPhone_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public BookDetailsOverlayPhone_(Context context) {
    super(context);
    init_();
  }

  public BookDetailsOverlayPhone_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  /**
   * Calling onFinishInflate here is what assigns the dialog fields. Without it they stay null.
   */
  public static BookDetailsOverlayPhone build(Context context, AttributeSet attrs) {
    BookDetailsOverlayPhone_ instance = new BookDetailsOverlayPhone_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static BookDetailsOverlayPhone build(Context context) {
    BookDetailsOverlayPhone_ instance = new BookDetailsOverlayPhone_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static BookDetailsOverlayPhone build(Context context, AttributeSet attrs, int defStyle) {
    BookDetailsOverlayPhone_ instance = new BookDetailsOverlayPhone_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public final void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.book_details_frame, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // This instance's notifier is swapped in only for the registration, then the previous one is
    // restored. That ties the listener to onViewChangedNotifier_ and leaves the shared static
    // notifier unchanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public final <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public final void onViewChanged(HasViews hasViews) {
    dialogFrameDetails = (DialogBookDetails) hasViews.internalFindViewById(R.id.book_dialog_frame_common);
    // The cast requires the view with this id in book_details_frame to be a DialogBookEditPhone.
    // Otherwise a ClassCastException is thrown here.
    dialogEditBook = (DialogBookEditPhone) hasViews.internalFindViewById(R.id.dialog_edit_book_phone);
  }

}
