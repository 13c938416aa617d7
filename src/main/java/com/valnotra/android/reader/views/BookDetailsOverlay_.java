/*
 * Concrete BookDetailsOverlay that fills itself from the same book_details_frame layout as the
 * phone overlay. Construction registers the instance with its own change notifier. onFinishInflate
 * inflates once and fires that notifier, and onViewChanged then looks up the three radio buttons
 * and the details dialog. These lookups must finish before setBookItem, because the parent's
 * methods use the fields without null checks. The build factories do construction and inflation in
 * one call.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.dialogs.DialogBookDetails;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailsOverlay_ extends BookDetailsOverlay implements HasViews, OnViewChangedListener {

  /**
   * Keeps a repeated onFinishInflate from adding the layout's children a second time.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BookDetailsOverlay_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public BookDetailsOverlay_(Context context) {
    super(context);
    init_();
  }

  public BookDetailsOverlay_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public static BookDetailsOverlay build(Context context, AttributeSet attrs) {
    BookDetailsOverlay_ instance = new BookDetailsOverlay_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static BookDetailsOverlay build(Context context) {
    BookDetailsOverlay_ instance = new BookDetailsOverlay_(context);
    instance.onFinishInflate();
    return instance;
  }

  /**
   * Like the other factories, this one returns a view that is already inflated and has its fields
   * assigned.
   */
  public static BookDetailsOverlay build(Context context, AttributeSet attrs, int defStyle) {
    BookDetailsOverlay_ instance = new BookDetailsOverlay_(context, attrs, defStyle);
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
    // Registration happens on this instance's notifier alone. Restoring the previous static
    // notifier afterwards leaves any registration other views make through it unaffected.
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
    myTakeRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.book_details_my_take_radiobutton);
    rateRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.book_details_rate_radiobutton);
    sendToKindleRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.book_details_send_to_kindle_radiobutton);
    // This is the same id the phone overlay uses for its details dialog, so both variants take the
    // dialog from the shared layout.
    dialogFrameCommon = (DialogBookDetails) hasViews.internalFindViewById(R.id.book_dialog_frame_common);
  }

}
