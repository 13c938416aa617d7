/*
 * Fills a book detail panel from a LibraryBookEntity: cover, title, a joined author line, a
 * rounded star rating, the summary, clickable category tags and a horizontal strip of related
 * books. bindViews must run first, because it stores the listener and book that
 * updateGetBookButtons, buyCurrentBook and getSample read. The rating count and the related books
 * arrive later through their own bind calls. The get-book and sample buttons are labeled by
 * whether the listener reports store or library mode. Tapping a tag posts a category change on the
 * shared bus.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.LibraryBooksLinearAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.LibraryBookCategoryChangeEvent;
import com.valnotra.android.reader.interfaces.BookDetailsFragmentListener;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookAuthorEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.FlowLayout;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

import java.util.ArrayList;

public class BookDescriptionTab extends LinearLayout {
    public static final String TAG = BookDescriptionTab.class.getSimpleName();
    // References
    protected ScrollView scrollView;
    protected ImageView bookCover;
    protected ValnotraRatingBar bookRating;
    protected GothamFontTextView ratingCountView;
    protected GothamFontButton getBookButton;
    protected GothamFontButton getSampleButton;
    protected GothamFontTextView bookTitle;
    protected GothamFontTextView bookAuthor;
    protected GothamFontTextView bookDescription;
    protected LinearLayout tagsContainer;
    protected FlowLayout tagsLayout;

    // Related books
    protected LinearLayout relatedBooksContainer;
    protected GothamFontTextView relatedBooksLoadingText;
    protected RecyclerView relatedBooksRecyclerView;

    // Library borrow hint box
    protected LinearLayout tooltipContainerHideView;
    protected View tooltipContainer;

    /**
     * Created by the subclass's init_ from the view's context.
     */
    ValnotraPrefs_ prefs;

    /**
     * Set by bindViews and null until then, so button updates and click handlers that read it need
     * bindViews to have run first.
     */
    private BookDetailsFragmentListener fragmentListener;
    /**
     * Replaced by both bindViews and postUpdateGetBookButton, so the button labels follow
     * whichever book was passed last.
     */
    private LibraryBookEntity bookItem;
    private LibraryBooksLinearAdapter booksLinearAdapter;

    public BookDescriptionTab(Context context) {
        super(context);
    }

    public BookDescriptionTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDescriptionTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the new book and relabels only the buttons; the title, tags and other views keep what
     * bindViews set. The subclass override runs this on the UI thread.
     */
    public void postUpdateGetBookButton(final LibraryBookEntity bookItem) {
        this.bookItem = bookItem;
        updateGetBookButtons();
    }

    /**
     * Store mode is checked first, so if both modes report true the store labels win. If neither
     * is true, no button is touched.
     */
    private void updateGetBookButtons() {
        if (fragmentListener.isForStore()) {
            getBookButton.setBackgroundResource(R.drawable.btn_blue);

            // Only four action codes are handled. Any other value leaves the button text, the
            // enabled state and the sample button as they were, although the background has
            // already been set to blue.
            switch (ValnotraUtils.getStoreBookAction(bookItem)) {
                // Shows the price with a dollar prefix, so a price of 4.99 gives "$4.99". A sample
                // is offered only when the preview id is positive.
                case 302:
                    getBookButton.setText("$" + bookItem.getPrice());
                    getBookButton.setEnabled(true);

                    if (bookItem.getPreviewId() > 0) {
                        getSampleButton.setVisibility(View.VISIBLE);
                        getSampleButton.setEnabled(true);
                    } else {
                        getSampleButton.setVisibility(View.GONE);
                    }
                    break;
                case 301:
                    getBookButton.setText("ADD TO BOOKSHELF");
                    getBookButton.setEnabled(true);
                    getSampleButton.setVisibility(View.GONE);
                    break;
                // Codes 303 and 300 disable the button, so a tap cannot reach buyCurrentBook.
                case 303:
                    getBookButton.setText("ON BOOKSHELF");
                    getBookButton.setEnabled(false);
                    getSampleButton.setVisibility(View.GONE);
                    break;
                case 300:
                    getBookButton.setText("PURCHASED");
                    getBookButton.setEnabled(false);
                    getSampleButton.setVisibility(View.GONE);
                    break;
            }
        } else if (fragmentListener.isForLibrary()) {
            // The checks run in order, so a book already in the library shows as shelved even if
            // it could also be borrowed.
            if (bookItem.isInLibrary()) {
                getBookButton.setBackgroundResource(R.drawable.btn_blue);
                getBookButton.setText("ON BOOKSHELF");
                getBookButton.setEnabled(false);
            } else if (bookItem.canBeBorrowed()) {
                getBookButton.setBackgroundResource(R.drawable.btn_blue);
                getBookButton.setText("BORROW");
                getBookButton.setEnabled(true);
            } else {
                // A book that is neither shelved nor borrowable stays enabled with the pressed
                // background. A tap still reaches buyCurrentBook, which then shows the reason in
                // the tooltip.
                getBookButton.setBackgroundResource(R.drawable.btn_pressed);
                getBookButton.setText("ON LOAN");
                getBookButton.setEnabled(true);
            }

            // The sample button is hidden in library mode whatever the book's state.
            getSampleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Calling this again with a new book resets every section, clears the rating count and scrolls
     * back to the top.
     */
    public void bindViews(BookDetailsFragmentListener fragmentListener, LibraryBookEntity bookItem) {
        this.fragmentListener = fragmentListener;
        this.bookItem = bookItem;

        // Cleared here because the count comes later through bindRatingsCountView.
        ratingCountView.setText("");

        // Bind image
        ValnoTraApplication.setImagePicasso(bookItem.getCover(), bookCover);
        // Get book button
        updateGetBookButtons();

        // Title
        final String title = bookItem.getTitle();
        bookTitle.setText(title);

        // Authors
        final StringBuilder allAuthors = new StringBuilder("by ");
        final LibraryBookAuthorEntity[] authors = bookItem.getAuthors();
        for (final LibraryBookAuthorEntity tmpAuthor : authors) {
            // The builder starts as "by ", three characters, so any greater length means a name is
            // already present. Authors A and B give "by A, B".
            if (allAuthors.length() > 3) {
                allAuthors.append(", ");
            }
            allAuthors.append(tmpAuthor.getName());
        }
        bookAuthor.setText(allAuthors);

        // Book rating
        bookRating.setIsIndicator(true);
        // Math.round turns the value into a whole star count, so 3.6 becomes 4. Any failure while
        // converting, such as text that is not a number, falls back to zero stars.
        try {
            bookRating.setRating(Math.round(Float.valueOf(bookItem.getRating())));
        } catch (Throwable e) {
            bookRating.setRating(0);
        }

        // Description
        final String description = ValnotraUtils.getStringClone(bookItem.getSummary());
        // An empty summary hides the text view entirely rather than leaving a blank gap.
        if (description.length() == 0) {
            bookDescription.setText("");
            bookDescription.setVisibility(View.GONE);
        } else {
            bookDescription.setText(description);
            bookDescription.setVisibility(View.VISIBLE);
        }

        // Categories
        final BookCategoryEntity[] categories = bookItem.getCategories();
        // The tags need a HomeActivity_ context; the cast throws ClassCastException if the context
        // resolves to another activity type.
        HomeActivity_ activity = (HomeActivity_) ValnotraUtils.getActivity(getContext());
        int margins = ValnotraUtils.dipToPixels(activity, 5.0F);
        int padding = ValnotraUtils.dipToPixels(activity, 10.0F);
        if (categories != null && categories.length > 0) {
            tagsContainer.setVisibility(View.VISIBLE);
            // Old tags are removed before the new ones are added, so rebinding does not stack the
            // previous book's tags.
            tagsLayout.removeAllViews();

            for (int i = 0; i < categories.length; i++) {
                // When the activity is null or finishing, every tag is skipped, which leaves the
                // container visible but empty.
                if (activity == null || activity.isFinishing()) {
                    continue;
                }

                final GothamFontTextView category = new GothamFontTextView(activity);
                category.setText(categories[i].getName());
                category.setBackgroundResource(R.drawable.library_tag_background_selector);
                category.setTextColor(getResources().getColor(R.color.tabs_title_color_selector));
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 5dp margin on the right side only spaces the tags apart in the flow layout;
                // the padding set below is 10dp on all sides.
                layoutParams.setMargins(0, 0, margins, 0);
                category.setLayoutParams(layoutParams);

                category.setPadding(padding, padding, padding, padding);
                // The category entity is stored as the view's tag and read back by the click
                // handler.
                category.setTag(categories[i]);
                tagsLayout.addView(category);

                // Click
                category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Object tag = category.getTag();
                        if (tag != null && tag instanceof BookCategoryEntity) {
                            // Close extra nav box on category click
                            HomeActivity_ activity = (HomeActivity_) ValnotraUtils.getActivity(getContext());
                            // The extra nav box is closed before the category event is posted.
                            if (activity != null && !activity.isFinishing()) {
                                activity.onLibraryExtraBackBtnClick();
                            }
                            // Send category change event
                            BusProvider.getInstance().post(new LibraryBookCategoryChangeEvent((BookCategoryEntity) tag));
                        }
                    }
                });
            }
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        // A fresh horizontal layout manager replaces the previous one on each bind.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ValnotraUtils.getActivity(getContext()), LinearLayoutManager.HORIZONTAL, false);
        relatedBooksRecyclerView.setLayoutManager(layoutManager);

        // Related books start in a loading state. bindRelatedBooks later swaps the loading text
        // for the list or hides the whole section.
        relatedBooksRecyclerView.setVisibility(View.GONE);
        relatedBooksLoadingText.setVisibility(View.VISIBLE);
        relatedBooksContainer.setVisibility(View.VISIBLE);

        // Scroll to top
        scrollView.scrollTo(0, 0);
    }

    public void bindRatingsCountView(int count) {
        // A count of one gives "1 rate"; zero or any other count gives the plural, for example "0
        // rates".
        ratingCountView.setText(String.valueOf(count) + (1 == count ? " rate" : " rates"));
    }

    public void bindRelatedBooks(ArrayList<LibraryBookEntity> relatedBooks) {
        // Null or empty input hides the section with INVISIBLE, so it keeps its space in the
        // layout. The previous adapter stays attached to the hidden list.
        if (relatedBooks == null || relatedBooks.size() == 0) {
            relatedBooksContainer.setVisibility(View.INVISIBLE);
            relatedBooksRecyclerView.setVisibility(View.INVISIBLE);
            relatedBooksLoadingText.setVisibility(View.VISIBLE);
            return;
        }
        else {
            relatedBooksRecyclerView.setVisibility(View.VISIBLE);
            relatedBooksLoadingText.setVisibility(View.GONE);
            relatedBooksContainer.setVisibility(View.VISIBLE);
        }

        // A new adapter is built from each non-empty list, so the shown books match the latest
        // call.
        booksLinearAdapter = new LibraryBooksLinearAdapter(ValnotraUtils.getActivity(getContext()), relatedBooks);

        relatedBooksRecyclerView.setAdapter(booksLinearAdapter);
    }

    /**
     * Every get-book tap lands here in both store and library mode, and the branch depends only on
     * canBeBorrowed. If the book can be borrowed, the details fragment fetches it; otherwise the
     * overlay opens with the book's reason text.
     */
    void buyCurrentBook() {
        if (bookItem.canBeBorrowed()) {
            fragmentListener.getBookDetailsFragment().getBook();
        } else {
            // Display warning
            tooltipContainerHideView.setVisibility(View.VISIBLE);
            // The hint text view is looked up inside the tooltip container, not in the whole tab.
            GothamFontTextView libraryBorrowHintBox = (GothamFontTextView) tooltipContainer.findViewById(R.id.library_borrow_hint_box);
            libraryBorrowHintBox.setText(bookItem.getReasonWhyCannotBorrow());
            // Bring to front
            tooltipContainer.bringToFront();
            // The hide view is raised after the tooltip, so it is the last of the two to come to
            // the front. Tapping it calls hideTooltip.
            tooltipContainerHideView.bringToFront();
        }
    }

    protected void hideTooltip() {
        // Hiding the outer overlay is enough. The hint text stays in place and is overwritten by
        // the next warning.
        tooltipContainerHideView.setVisibility(View.GONE);
    }

    void getSample() {
        // Needs bindViews to have set the listener. The sample button is visible only for store
        // books with a positive preview id.
        fragmentListener.getBookDetailsFragment().getSample();
    }
}
