/*
 * List row for a file browser that shows a file name with either a folder icon or an add button
 * whose image reflects selection. Its views are assigned by BookFileListItem_ after inflation, so
 * bind needs an instance built there.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.adapters.BookFilesListAdapter;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public class BookFileListItem extends LinearLayout {
  private static final String TAG = BookFileListItem.class.getSimpleName();

  protected ImageView folderIcon;

  protected GothamFontTextView fileNameText;

  protected ImageView addFileCheckbox;

  private BookshelfEntity book;

  public BookFileListItem(Context context) {
    super(context);
  }

  public void bind(final BookFilesListAdapter.BookFileInfo bookFileInfo) {
    fileNameText.setText(bookFileInfo.fileName);
    // file type 0 is a file, anything else is shown as a folder
    if (bookFileInfo.fileType == 0) {
      folderIcon.setVisibility(GONE);
      addFileCheckbox.setVisibility(VISIBLE);
      // A selected file shows the inactive add image, and an unselected one shows the regular add
      // image.
      addFileCheckbox.setImageResource(bookFileInfo.isSelected() ? R.drawable.bookshelf_add_btn_inactive_phone : R.drawable.bookshelf_add_btn_phone);
    } else {
      folderIcon.setVisibility(VISIBLE);
      addFileCheckbox.setVisibility(GONE);
    }
  }
}
