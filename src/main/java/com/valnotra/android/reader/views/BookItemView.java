/*
 * Shows one book as a bookshelf tile whose layout depends on the MODE it is bound with: cover,
 * title, authors or reading progress, a download badge with a progress ring, a public-access icon,
 * an enhancement label and a selection overlay. bind fills the tile and registers it with
 * BookshelfPresenter under its book number. Download progress arrives later through
 * postUpdateProgress, which updates the tile only when the task's book number matches. Attach and
 * detach add the tile to the presenter's per-book set and remove it again, so recycled tiles stop
 * getting updates while off screen.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.adapters.bookshelf.BookshelfItemAdapter;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.bookshelf.BookReadingProgressView;

import java.util.Set;

import app.keystore.BookDownloadProgressManager;

public class BookItemView extends LinearLayout {

	private static final String TAG = BookItemView.class.getSimpleName();
	
	
	/**
	 * Book last passed to bind; null until then, which makes updateSelected do nothing.
	 */
	private BookshelfEntity book;
	private BookshelfItemAdapter adapter;
	private MODE opt;
	private Context context;
	/**
	 * Copied from the book in bind; the default 0 means "not bound", and the attach and detach
	 * hooks skip registration in that case.
	 */
	private int bookNumber;

	/**
	 * Selection overlay, shown only while the bound book reports itself selected.
	 */
	View selected;
	
	protected ImageView bookItemCover;
	
	protected GothamFontTextView bookItemTitle;
	
	protected GothamFontTextView bookItemAuthor;

    protected GothamFontTextView bookItemDownloadBadge;
    
    protected CircleProgressView bookItemDownloadProgress;
    
    protected ImageView bookItemDownloadCheck;

    protected ImageView bookPublicAccess;
	
    protected GothamFontTextView bookEnhancementType;

	protected LinearLayout bookAuthorTitleContainer;

	protected LinearLayout bookAuthorContainer;

	protected LinearLayout bookReadingProgressContainer;

	protected BookReadingProgressView bookReadingProgressView;

	protected GothamFontTextView bookLastReadDateTitle;

	protected GothamFontTextView bookLastReadDate;
	
	public enum MODE{BOOK_DETAILS_DIALOG, MY_BOOKS_SECTION, CURRENT_READING_SECTION};

	public MODE getMode() {
		return opt;
	}

	public BookItemView(Context context) {
		super(context);
		this.context = context;
	}

	public BookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BookItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * opt and book must be stored before setDownloadProgressDialogVisibility runs below, because
	 * that method reads both to pick the manager calls.
	 */
	public void bind(BookshelfItemAdapter adapter, BookshelfEntity book, MODE opt) {
		this.book = book;
		this.bookNumber = book.getBookNumber();
		this.adapter = adapter;
		this.opt = opt;

	    // A null or empty cover URL falls back to the bundled no-cover drawable instead of calling
	    // Picasso.
	    if (book.getBookCoverImage() != null && book.getBookCoverImage().length() > 0) {
			ValnoTraApplication.setImagePicasso(book.getBookCoverImage(), bookItemCover, true);
		} else {
			bookItemCover.setImageResource(R.drawable.book_cover_no_cover);
		}

		bookItemTitle.setText(book.getBookTitle());

		// The badge and ring show only while a download was requested and has not finished; a
		// downloaded book or one never requested hides both.
		if(book.isRequestedForDownload() && (!book.isDownloaded())) {
			bookItemDownloadBadge.setVisibility(View.VISIBLE);
			bookItemDownloadBadge.setText("DOWNLOADING");
			setDownloadProgressDialogVisibility(View.VISIBLE);
		} else {
			bookItemDownloadBadge.setVisibility(View.GONE);
			bookItemDownloadBadge.setText("");
			setDownloadProgressDialogVisibility(View.GONE);
		}
		
		bookItemDownloadCheck.setVisibility(View.GONE);
		// The dialog mode hides the whole title/author block; neither branch below runs for it, so
		// the author and progress widgets keep whatever state they had.
		bookAuthorTitleContainer.setVisibility(opt == MODE.BOOK_DETAILS_DIALOG ? View.GONE : View.VISIBLE);
		if (opt == MODE.MY_BOOKS_SECTION) {
			StringBuilder sb = new StringBuilder();
			if (book.getBookAuthors() != null && book.getBookAuthors().length > 0) {
				// Each name gets a trailing space, so authors "Ann" and "Bo" show as "Ann Bo ".
				for (BookshelfResponseEntity.Author author : book.getBookAuthors()) {
					sb.append(author.getName() + " ");
				}
				bookItemAuthor.setText(sb);
			} else {
				bookItemAuthor.setText("");
			}
			bookItemAuthor.setVisibility(View.VISIBLE);
			bookAuthorContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			bookReadingProgressContainer.setVisibility(View.GONE);
		} else if (opt == MODE.CURRENT_READING_SECTION) {
			bookItemAuthor.setVisibility(View.GONE);
			bookItemAuthor.setText("");
			// The author block gets a fixed height here, while My Books sizes it to its content.
			bookAuthorContainer.getLayoutParams().height = (int) getContext().getResources().getDimension(R.dimen.book_item_title_height);
			bookReadingProgressView.setProgress(book.getBookReadingPositionPercentage());

			bookLastReadDate.setText("");
			bookLastReadDateTitle.setVisibility(View.INVISIBLE);
			bookLastReadDate.setVisibility(View.INVISIBLE);
			bookReadingProgressContainer.setVisibility(View.VISIBLE);
		}

        // Hidden first so a recycled tile does not keep the icon when isPublicAccess is false or
        // throws.
        bookPublicAccess.setVisibility(View.GONE);
        try {
            if (book.isPublicAccess()) {
                bookPublicAccess.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
        }

		bookItemDownloadProgress.setFocusable(false);

		// Only codes 3001, 3002 and 3003 get a label; any other value hides the label.
		switch (this.book.getEnhancementType()) {
		case 3001:
			bookEnhancementType.setText("READ ALONG");
			bookEnhancementType.setVisibility(View.VISIBLE);
		break;
		case 3002:
			bookEnhancementType.setText("VIDEO");
			bookEnhancementType.setVisibility(View.VISIBLE);
		break;
		case 3003:
			bookEnhancementType.setText("INTERACTIVE");
			bookEnhancementType.setVisibility(View.VISIBLE);
		break;
		default:
			bookEnhancementType.setVisibility(View.GONE);
		break;
		}
        updateSelected();
		// Registration keys the tile by book number so presenter updates for that book reach this
		// view.
		BookshelfPresenter.getInstance().registerBookView(bookNumber, this);

	}

	public void unbind() {
		BookDownloadProgressManager.getInstance().unregisterView((BookItemView_)this);
	}


	/**
	 * Returns whether the update was for this tile, e.g. with bookNumber 42, a task for book 42 at
	 * 57 sets the ring to 57 and "57%", while a task for book 7 returns false and changes nothing.
	 */
	public boolean postUpdateProgress(int taskBookNumber, int progress) {
		if(bookNumber == taskBookNumber) {
			postUpdateProgressUI(progress);
			return true;
		} else {
			return false;
		}
	}
	
	 public void postUpdateProgressUI(int progress) {
		 updateProgress(progress);
	 }
	
	 protected void updateProgress(int progress) {
		bookItemDownloadProgress.setValue(progress);	
		bookItemDownloadProgress.setText(String.valueOf(progress) + "%");
	}

	/**
	 * Hiding tears down progress tracking, and showing seeds the ring with the manager's current
	 * value so it does not start from an old number.
	 */
	private void setDownloadProgressDialogVisibility(int visible) {
		if (View.GONE == visible) {
			if (MODE.BOOK_DETAILS_DIALOG == opt) {
				BookDownloadProgressManager.getInstance().unregisterView((BookItemView_)this);
			} else {
				BookDownloadProgressManager downloadManager = BookDownloadProgressManager.getInstance();
				int bookNumber = book.getBookNumber();
				// The manager's maps are changed under its lock so the change does not interleave
				// with other code holding the same lock.
				synchronized (downloadManager.lock) {
					downloadManager.registeredBooks.remove(Integer.valueOf(bookNumber));
					if (downloadManager.progressByBook.containsKey(bookNumber)) {
						downloadManager.progressByBook.get(bookNumber).clear();
					}
					downloadManager.progressByBook.remove(Integer.valueOf(bookNumber));
				}
			}
			// Reset so a recycled tile shows 0 rather than another book's last percentage.
			updateProgress(0);
		} else {
			updateProgress(MODE.BOOK_DETAILS_DIALOG == opt
					? BookDownloadProgressManager.getInstance().getDialogProgress((BookItemView_)this, book.getBookNumber())
					: BookDownloadProgressManager.getInstance().getBookProgress((BookItemView_)this, book.getBookNumber()));
		}
		bookItemDownloadProgress.setVisibility(visible);
	}

	 
	 public BookshelfEntity getBook() {
	       return book;
	   }
	 
	 @Override
     protected void onAttachedToWindow() {
         super.onAttachedToWindow();
         // Re-registers a tile that was detached and reattached without a new bind.
         if (bookNumber > 0) {
        	 BookshelfPresenter.getInstance().registerBookView(bookNumber, this);
         }
         updateSelected();

	 }
	 
	 @Override
     protected void onDetachedFromWindow() {
       super.onDetachedFromWindow();
        if (this.bookNumber > 0) {
			BookshelfPresenter presenter = BookshelfPresenter.getInstance();
			// Removes only this tile from the set for its book, leaving other tiles of the same
			// book registered.
			Set<BookItemView> book = presenter.viewsBySection.get(bookNumber);
			if (book != null) book.remove(this);
      }
	 }

	public void updateSelected() {
		if(book == null)
			return;
		
		selected.setVisibility(book.isSelected() ? View.VISIBLE : View.GONE);
	}

}
