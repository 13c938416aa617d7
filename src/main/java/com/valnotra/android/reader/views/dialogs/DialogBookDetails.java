/*
 * Fills the book details dialog from a bookshelf entry: cover, title, comma-joined authors, an
 * access icon and label, and which of the read and download controls are visible. The child view
 * fields are assigned by DialogBookDetails_ when its layout is inflated, so bindViews must run
 * only after that. unbindViews releases the cover binding made in bindViews.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookItemView;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

public class DialogBookDetails extends LinearLayout {

    /**
     * Package-private or protected so DialogBookDetails_ can assign them. lockImage, btnAccess and
     * readBookButtonGroup are null when the inflated layout has no view with their id, which is
     * why they are checked before use.
     */
    BookItemView            bookCover;
    GothamFontTextView      title;
    GothamFontTextView      author;
    ImageView               lockImage;
    GothamFontButton        btnAccess;
    protected FrameLayout readBookButtonGroup;
    protected GothamFontButton readBookButton;
    protected GothamFontButton addBookToDeviceButton;

    public DialogBookDetails(Context context)
    {
        super(context);
    }

    public DialogBookDetails(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DialogBookDetails(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * mDetailsDownloadedBook selects between two branches, and both reach the same visible result.
     * A downloaded book shows the read control and hides the download button. A book not yet
     * downloaded hides the read control and shows the download button, labelled by whether a
     * download was already requested.
     */
    public void bindViews(final BookshelfEntity bookItem, boolean mDetailsDownloadedBook)
    {
        bookCover.bind(null, bookItem, BookItemView.MODE.BOOK_DETAILS_DIALOG);
        title.setText(bookItem.getBookTitle());

        StringBuilder sb = new StringBuilder();
        BookshelfResponseEntity.Author[] authors = bookItem.getBookAuthors();
        // A null author array leaves the text empty; otherwise names are joined with ", ", so
        // authors Ann and Bo give "Ann, Bo".
        if(bookItem.getBookAuthors() != null) {
            boolean first = true;
            for (BookshelfResponseEntity.Author author : authors) {
                String emptyChar = "";
                String separatorChar = ", ";
                sb.append(!first ? separatorChar
                        : emptyChar).append(author.getName());
                first = false;
            }
        }
        author.setText(sb);
        // isPublicAccess true selects the lock icon and the PRIVATE label; false selects the
        // unlock icon and the PUBLIC label.
        if(bookItem.isPublicAccess()){
            if(lockImage != null)
                lockImage.setImageResource(R.drawable.icon_lock_book);
            if(btnAccess != null)
                btnAccess.setText("PRIVATE");
        }else{
            if(lockImage != null)
                lockImage.setImageResource(R.drawable.icon_unlock_book);
            if(btnAccess != null)
                btnAccess.setText("PUBLIC");
        }
        
        // Read starts hidden and download visible; they are swapped below if the book is already
        // on the device.
        if(mDetailsDownloadedBook){
            // When the layout has no read button group, the bare read button is toggled instead.
            if(readBookButtonGroup == null)
                readBookButton.setVisibility(GONE);
            else
                readBookButtonGroup.setVisibility(GONE);
            addBookToDeviceButton.setVisibility(View.VISIBLE);
            if(bookItem.isDownloaded()){
               if(readBookButtonGroup == null)
                    readBookButton.setVisibility(View.VISIBLE);
                else
                    readBookButtonGroup.setVisibility(View.VISIBLE);
                addBookToDeviceButton.setVisibility(View.GONE);
            }else{
                if(bookItem.isRequestedForDownload()){
                    ValnotraUtils.getActivity(getContext());
                    addBookToDeviceButton.setText("STOP DOWNLOAD");
                }else{
                    ValnotraUtils.getActivity(getContext());
                    addBookToDeviceButton.setText("DOWNLOAD");
                }
            }
        }else{
            if (bookItem.isDownloaded()) {
                if(readBookButtonGroup == null)
                    readBookButton.setVisibility(View.VISIBLE);
                else
                    readBookButtonGroup.setVisibility(View.VISIBLE);
                addBookToDeviceButton.setVisibility(View.GONE);
            }else{
                // As in the other mode, the label follows the download request.
                if(readBookButtonGroup == null)
                    readBookButton.setVisibility(View.GONE);
                else
                    readBookButtonGroup.setVisibility(View.GONE);
                ValnotraUtils.getActivity(getContext());
                addBookToDeviceButton.setText(bookItem.isRequestedForDownload() ? "STOP DOWNLOAD" : "DOWNLOAD");
                addBookToDeviceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the cover needs releasing; the text fields keep their last values until the next
     * bindViews.
     */
    public void unbindViews()
    {
        bookCover.unbind();
    }

}
