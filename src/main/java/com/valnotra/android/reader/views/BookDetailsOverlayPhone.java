/*
 * Phone variant of the book details overlay, stacking a details dialog and an edit dialog.
 * setBookItem binds the book into the details dialog. launchEditBookDialog shows the edit dialog
 * and passes it this overlay and the book; onBookDetailsBackBtnClick hides it again and unbinds
 * the details. Both of those methods also switch the header bar of the hosting HomeActivity_, so
 * the context must resolve to that activity. The dialog fields are assigned by
 * BookDetailsOverlayPhone_ after inflation.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.dialogs.DialogBookDetails;
import com.valnotra.android.reader.views.dialogs.DialogBookEditPhone;

public class BookDetailsOverlayPhone extends FrameLayout {

  DialogBookDetails dialogFrameDetails;

  DialogBookEditPhone dialogEditBook;

  private BookshelfEntity bookItem;
  private boolean fromCloudTab;

  public void setBookItem(BookshelfEntity bookItem, boolean fromCloudTab) {
    this.bookItem = bookItem;
    this.fromCloudTab = fromCloudTab;
    initDialogStack();
  }

  public void checkAndUpdateBookItem(BookshelfEntity bookItem) {
    // Needs setBookItem first, because equals is called on the stored item. A different book
    // leaves the dialogs untouched.
    if (this.bookItem.equals(bookItem)) {
      this.bookItem = bookItem; //update current book item.
      dialogFrameDetails.bindViews(this.bookItem, fromCloudTab);
    }
  }

  void initDialogStack() {
    dialogFrameDetails.bindViews(bookItem, fromCloudTab);
  }

  public BookDetailsOverlayPhone(Context context) {
    super(context);
  }

  public BookDetailsOverlayPhone(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BookDetailsOverlayPhone(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void hideChildDialogs() {
    dialogFrameDetails.setVisibility(View.GONE);
    dialogEditBook.setVisibility(View.GONE);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes every touch, so none reaches the views beneath. Unlike
    // BookDetailsOverlay, a touch here does not close the overlay.
    super.onTouchEvent(event);
    return true;
  }

  public void launchEditBookDialog() {
    // header bar appearance for the edit book dialog
    ((HomeActivity_) ValnotraUtils.getActivity(getContext())).setBookshelfBookDetailsHeaderBarPhoneAppearance(105);
    dialogEditBook.setVisibility(VISIBLE);
    dialogEditBook.initDialog(this, bookItem);
  }

  public boolean isEditBookDialogVisible() {
    return (dialogEditBook.getVisibility() == VISIBLE);
  }

  /**
   * Header appearance code restored on back. It is never changed in this class.
   */
  private int mFirstLevelDialog = 100;

  public void onBookDetailsBackBtnClick() {
    ((HomeActivity_) ValnotraUtils.getActivity(getContext())).setBookshelfBookDetailsHeaderBarPhoneAppearance(mFirstLevelDialog);
    dialogEditBook.setVisibility(GONE);
    // After this, only setBookItem or checkAndUpdateBookItem bind the details dialog again.
    dialogFrameDetails.unbindViews();
  }
}
