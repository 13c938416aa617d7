/*
 * A side menu view showing the open book's title, author, total reading time and its counts of
 * bookmarks and highlights. Its buttons open the bookmark and comment lists. setValues fills the
 * header fields and then calls updateCounts, which needs the count views setValues assigns. For
 * PDF books, setHighlightsFromReader must supply the highlight list before updateCounts runs,
 * because that list is read instead of the database. Opened lists are added as child views of
 * layoutBasic and removed by the hide methods.
 */
package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.PageInformation;

import java.util.ArrayList;

public class RightFragment extends BaseView {

    private TextView tvBookmark;
    private TextView tvComment;

    private ValnoTraDBHelper dbHelper;

    MainReaderActivity activity;
    private RelativeLayout layoutBasic = null;
    View thisView;

    private BookmarkFragment bookmarksView = null;
    private CommentFragment commentsView = null;

    /**
     * Highlights passed in by the reader. They are read only for PDF books.
     */
    private CustomHighlights highlightsFromReader = null;


    public RightFragment(Context context) {
        super(context);

        initView(context);
    }

    public RightFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public RightFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        thisView = View.inflate(context, R.layout.reader_view_readmenu, this);
        // The context must be a MainReaderActivity, or this cast fails.
        activity = (MainReaderActivity) context;

        // The database helper is used by updateCounts to fetch bookmarks and non-PDF highlights.
        dbHelper = ValnoTraDBHelper.getInstance();

        layoutBasic = (RelativeLayout) thisView.findViewById(R.id.layoutBasic);

    }

    public void setValues() {

        final Button navBack = (Button) thisView.findViewById(R.id.navBack);
        navBack.setOnTouchListener(CustomButtonTouchListener.getInstance());
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleRightMenu();
            }
        });

        TextView tvLeftTitle = (TextView) thisView.findViewById(R.id.tvTitle);
        tvLeftTitle.setText(ValnotraUtils.getStringClone(activity.getBookTitle()));

        TextView tvAuthor = (TextView) thisView.findViewById(R.id.tvAuthor);
        tvAuthor.setText(ValnotraUtils.getStringClone(activity.getBookAuthor()));

        TextView tvTimestamp = (TextView) thisView.findViewById(R.id.tvTimeStamp);
        // The time stays 0 for a book that is neither EPUB nor PDF. The reader's total is cast to
        // int before formatting.
        int totalReadTime = 0;
        if (activity.isEpub()) {
            totalReadTime = (int) ((EpubReaderActivity) activity).getTotalReadTime();

        } else if (activity.isPDF()) {
            totalReadTime = (int) ((PdfReaderActivity) activity).getTotalReadTime();
        }
        tvTimestamp.setText(ValnotraUtils.getReadingTimeStringFromSeconds(totalReadTime));

        // Bookmark ////////////////
        tvBookmark = (TextView) thisView.findViewById(R.id.tvBookmark);

        // Comment /////////////////
        tvComment = (TextView) thisView.findViewById(R.id.tvComment);

        updateCounts();
    }

    public void setHighlightsFromReader(CustomHighlights list) {
        highlightsFromReader = list;
    }

    /**
     * Can be called again to refresh the counts. Each call fetches fresh lists and rebinds both
     * click listeners, so a list opened afterwards shows the data from the latest call.
     */
    public void updateCounts() {

        final int bookNumber = activity.getBookNumber();
        // The activity's book type is converted through BOOK_TYPE_GENERIC for the query. Example:
        // three stored bookmarks make the label read "3".
        final ArrayList<PageInformation> bookmarks = dbHelper.fetchAllBookmarksSortedForBook(bookNumber, Constants.BOOK_TYPE_GENERIC.fromBookType(activity.getBookType()));
        tvBookmark.setText(bookmarks.size() + "");

        RelativeLayout bookmarkButton = (RelativeLayout) thisView.findViewById(R.id.layoutBookmark);
        bookmarkButton.setOnTouchListener(CustomButtonTouchListener.getInstance());
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new bookmark list view with the fetched bookmarks and this
                // menu, and stacks it over the menu. bookmarksView keeps only the newest one.
                bookmarksView = new BookmarkFragment(activity);
                bookmarksView.initValue(bookmarks, RightFragment.this);
                layoutBasic.addView(bookmarksView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });

        final CustomHighlights listHighlights;
        // PDF books take their highlights from setHighlightsFromReader, while other books load
        // them from the database. The chosen list both sets the count and feeds the comment list.
        if (activity.isPDF()) {
            listHighlights = highlightsFromReader;
        } else {
            listHighlights = dbHelper.fetchAllHighlightsForBook(bookNumber, activity.isPDF());
        }

        tvComment.setText(listHighlights.size() + "");

        RelativeLayout commentButton = (RelativeLayout) thisView.findViewById(R.id.layoutComment);
        commentButton.setOnTouchListener(CustomButtonTouchListener.getInstance());
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsView = new CommentFragment(activity);
                commentsView.initValue(listHighlights, RightFragment.this);
                layoutBasic.addView(commentsView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });

    }

    /**
     * Removes the bookmark list that bookmarksView references. Any exception from removal is
     * ignored, and the field is cleared either way, so a second call does nothing.
     */
    public void hideBookmarksView() {
        if (bookmarksView != null) {
            try {
                layoutBasic.removeView(bookmarksView);
            } catch (Exception ex) {
            }
            bookmarksView = null;
        }
    }

    /**
     * Works the same way for the comment list: it removes the referenced view, ignores removal
     * errors and clears the field.
     */
    public void hideCommentsView() {
        if (commentsView != null) {
            try {
                layoutBasic.removeView(commentsView);
            } catch (Exception ex) {
            }
            commentsView = null;
        }
    }
}
