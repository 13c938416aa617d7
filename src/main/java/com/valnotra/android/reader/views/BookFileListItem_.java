/*
 * Concrete BookFileListItem that inflates bookfile_list_item into itself. The constructor
 * registers the instance with its own change notifier. onFinishInflate inflates the layout once
 * and fires that notifier, and onViewChanged then assigns the folder icon, file name text and
 * add-button image. build combines both steps, so rows made in code are ready for bind.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookFileListItem_ extends BookFileListItem implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BookFileListItem_(Context context) {
    super(context);
    init_();
  }

  /**
   * Without the onFinishInflate call here the row has no children, and bind fails on the null
   * fields.
   */
  public static BookFileListItem build(Context context) {
    BookFileListItem_ instance = new BookFileListItem_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public final void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.bookfile_list_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static notifier is replaced only for the registration and then put back, so this row's
    // listener is attached to its own notifier.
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
    folderIcon = (ImageView) hasViews.internalFindViewById(R.id.folder_icon);
    // The view with this id must be a GothamFontTextView in the layout, or this cast throws.
    fileNameText = (GothamFontTextView) hasViews.internalFindViewById(R.id.filename);
    addFileCheckbox = (ImageView) hasViews.internalFindViewById(R.id.add_file_checkbox);
  }

}
