/*
 * Full-screen overlay that hosts a book details dialog and a row of option radio buttons.
 * setBookItem stores the book and the cloud-tab flag, binds them into the dialog, resets the
 * buttons and shows the overlay. Later updates for the same book rebind the dialog in place. Every
 * call that hides the overlay goes through the overridden setVisibility, which unbinds the dialog.
 * The view fields are assigned by BookDetailsOverlay_ after inflation and must be set before any
 * method here runs.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.views.dialogs.DialogBookDetails;

public class BookDetailsOverlay extends FrameLayout {
  /**
   * Static reference to the overlay that most recently received a book. It is overwritten on each
   * setBookItem and is never cleared in this class.
   */
  public static BookDetailsOverlay g_bookDetailsOverlay = null;
  RadioButton myTakeRadioButton;
  RadioButton rateRadioButton;
  RadioButton sendToKindleRadioButton;
  DialogBookDetails dialogFrameCommon;
  private BookshelfEntity bookItem;
  private boolean fromCloudTab;

  public void setBookItem(BookshelfEntity bookItem, boolean fromCloudTab) {
    this.bookItem = bookItem;
    this.fromCloudTab = fromCloudTab;
    initDialogStack();
    g_bookDetailsOverlay = this;
    setVisibility(VISIBLE);
  }

  public void checkAndUpdateBookItem(BookshelfEntity bookItem) {
    // Needs setBookItem to have run first, since equals is called on the stored item. A book that
    // does not match is ignored.
    if (this.bookItem.equals(bookItem)) {
      this.bookItem = bookItem; //update current book item.
      dialogFrameCommon.bindViews(this.bookItem, fromCloudTab);
    }
  }

  void initDialogStack() {
    dialogFrameCommon.bindViews(bookItem, fromCloudTab);

    dialogFrameCommon.setVisibility(VISIBLE);
    uncheckAllRadioButtons();
  }

  public BookDetailsOverlay(Context context) {
    super(context);
  }

  public BookDetailsOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BookDetailsOverlay(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void hideChildDialogs() {
    dialogFrameCommon.setVisibility(GONE);
  }

  private void uncheckAllRadioButtons() {
    myTakeRadioButton.setChecked(false);
    rateRadioButton.setChecked(false);
    sendToKindleRadioButton.setChecked(false);

    if (bookItem.isCanBeSentToKindle()) {
      //Show send to kindle only if the book can be sent to kindle.
      sendToKindleRadioButton.setVisibility(VISIBLE);
    } else {
      sendToKindleRadioButton.setVisibility(GONE);
    }
  }

  public boolean isChildDialogsVisible() {
    // Always reports false, whatever state the dialog is in.
    return false;
  }

  /**
   * Ends with the dialog visible and the radio buttons reset, the same state setBookItem leaves.
   */
  public void enableInitialDialog() {
    hideChildDialogs();
    dialogFrameCommon.setVisibility(VISIBLE);
    uncheckAllRadioButtons();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // Every touch is consumed by returning true. Lifting the finger anywhere on a visible overlay
    // closes it, and the setVisibility override below then unbinds the dialog.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (getVisibility() == VISIBLE) {
        dialogFrameCommon.setVisibility(GONE);
        setVisibility(GONE);
      }
    }
    return true;
  }

  //set book detail view visibility and unbind view if visibility is not visible.
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Both GONE and INVISIBLE trigger unbinding, so the dialog holds book data only while the
    // overlay is shown.
    if (visibility != VISIBLE) {
      dialogFrameCommon.unbindViews();
    }
  }
}
