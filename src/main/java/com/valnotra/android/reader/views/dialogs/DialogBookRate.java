/*
 * Shows one book's title, authors and, on tablets, its cover, then loads the user's earlier star
 * rating and review text and lets them post a new one. bindViews stores the book and calls
 * getUsersRating, which asks restClient for the saved rating and passes it to showRatingContents.
 * The send path runs sendUsersRating, which builds a RatingRequestEntity from the rating bar and
 * review field and hands it to postUserRating; a successful post ends in
 * showSuccessfulNotification. The star popup edits a separate rating bar and copies its value back
 * into bookRatingBar only when its set button is pressed.
 */
package com.valnotra.android.reader.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.request.bookshelf.RatingRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.RatingResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.BookDetailsOverlay;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar_;

/**
 * Nothing in this class assigns restClient, prefs or the view fields, so they must be set before
 * bindViews, initViews or sendUsersRating run; bindViews and sendUsersRating dereference them
 * without null checks.
 */
public class DialogBookRate extends LinearLayout {
    public static final String TAG = DialogBookRate.class.getSimpleName();

    ValnotraRestClient restClient;

    ValnotraPrefs_ prefs;

    ImageView coverImage;

    GothamFontTextView title;

    GothamFontTextView author;

    GothamFontButton rateButton;

    GothamFontEdittext rateTitleEdittext;

    GothamFontEdittext rateEdittext;

    ValnotraRatingBar bookRatingBar;

    /**
     * Set only by bindViews; sendUsersRating and postUserRating read its book number, so bindViews
     * must run before any send.
     */
    private BookshelfResponseEntity bookItem;


    /**
     * Each listener consumes only the ACTION_DOWN of a back press and turns it into a focus clear,
     * so back leaves the text field instead of reaching the activity; the matching ACTION_UP
     * returns false and passes on. The null checks let a layout omit either field.
     */
    public void initViews() {
        if (null != rateEdittext) {
            rateEdittext.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        rateEdittext.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (null != rateTitleEdittext) {
            rateTitleEdittext.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        rateTitleEdittext.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Takes the same path as the rate button.
     */
    public void onBookDetailsEditBtnClick() {
        sendUsersRating();
    }

    /**
     * When offline nothing is sent and only a toast appears. The request carries the book number,
     * device id, stored access token, the whole-number star count and the review text.
     */
    void sendUsersRating() {
        if (HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {

            String accessToken = prefs.valnotraAccessToken().get();
            int rateValue = bookRatingBar.getRating();

            int bookNumber = bookItem.getBookNumber();
            String deviceID = ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext()));


            String texts = rateEdittext.getText().toString();

            postUserRating(new RatingRequestEntity(bookNumber, deviceID, accessToken, rateValue, texts));

        } else {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "No Internet connection.", Toast.LENGTH_SHORT).show();
        }

        // This runs after both branches, so the keyboard is hidden and focus cleared whether or
        // not a request was sent.
        InputMethodManager imm = (InputMethodManager) ValnotraUtils.getActivity(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rateEdittext.getWindowToken(), 0);
        rateEdittext.clearFocus();
        imm.hideSoftInputFromWindow(rateEdittext.getWindowToken(), 0);
        rateEdittext.clearFocus();
    }

    /**
     * The isFinishing guard keeps the toast off an activity that is closing. On tablets it then
     * calls enableInitialDialog through the static BookDetailsOverlay.g_bookDetailsOverlay
     * instance.
     */
    void showSuccessfulNotification() {
        if (null != getContext() && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "Your rating was successfully send", Toast.LENGTH_SHORT).show();
            if (ValnotraUtils.isTablet(ValnotraUtils.getActivity(getContext()))) {
                BookDetailsOverlay.g_bookDetailsOverlay.enableInitialDialog();
            }
        }

    }

    void showRateDailog() {
        showRatingPopup();
    }

    /**
     * The cover is loaded only on tablets. The title and authors are filled at once, while the
     * saved rating arrives later through getUsersRating.
     */
    public void bindViews(BookshelfResponseEntity bookItem) {
        this.bookItem = bookItem;

        if (ValnotraUtils.isTablet(ValnotraUtils.getActivity(getContext()))) {
            ValnoTraApplication.setImagePicasso(bookItem.getBookCoverImage(), coverImage);
        }

        title.setText(bookItem.getBookTitle());

        //setting author text
        final StringBuilder authorText = new StringBuilder();
        if (bookItem.getBookAuthors() != null) {
            // Puts a separator before every name except the first, so authors A, B and C give "A,
            // B, C"; a null list leaves the author text empty.
            boolean first = true;
            for (BookshelfResponseEntity.Author author : bookItem.getBookAuthors()) {
                if (!first) {
                    authorText.append(", ");
                }
                first = false;
                authorText.append(author.getName());
            }
        }

        author.setText(authorText);

        getUsersRating(bookItem.getBookNumber());

    }

    /**
     * A null response is shown as 0 stars and empty text. Failures go to showErrorNotification,
     * which shows nothing to the user.
     */
    void getUsersRating(int bookId) {
        String accessToken = prefs.valnotraAccessToken().get();
        try {
            RatingResponseEntity rating = restClient.getUserRating(bookId, ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), accessToken);
            if (rating != null) {
                showRatingContents(rating.getRating(), rating.getText());
            } else {
                showRatingContents(0, "");
            }
        } catch (Exception e) {
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
        }

    }


    /**
     * The title field is cleared every time because the rating response carries only a star value
     * and review text.
     */
    void showRatingContents(int rating, String text) {
        if (null != getContext() && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            if (rateTitleEdittext != null) {
                rateTitleEdittext.setText("");
            }
            rateEdittext.setText(text);
            bookRatingBar.setRating(rating);

        }
    }

    void showErrorNotification(String message) {
        // Errors are not shown to the user here
        if (null != getContext() && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
        }

    }

    /**
     * The book number travels both as the first argument and inside data. Success is reported only
     * when the call returns without an exception.
     */
    void postUserRating(RatingRequestEntity data) {
        try {
            restClient.postUserRating(bookItem.getBookNumber(), data);
            showSuccessfulNotification();
        } catch (Exception e) {
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
        }
    }

    public DialogBookRate(Context context) {
        super(context);
    }

    public DialogBookRate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogBookRate(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The popup's rating bar starts at bookRatingBar's current value and is made editable. Closing
     * the popup any other way than the set button leaves bookRatingBar unchanged.
     */
    public void showRatingPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ValnotraUtils.getActivity(getContext()));
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) ValnotraUtils.getActivity(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rateDialog = inflater.inflate(R.layout.rating_dialog_layout,
                null);
        final ValnotraRatingBar_ dialogRatingBar = (ValnotraRatingBar_) rateDialog.findViewById(R.id.dialog_ratingBar);
        dialogRatingBar.setIsIndicator(false);
        dialogRatingBar.setRating(bookRatingBar.getRating());
        builder.setView(rateDialog);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The click listener is attached after show(); the dismiss happens before the copy-back,
        // using the final dialog and rating bar captured from this call.
        rateDialog.findViewById(R.id.dialog_set_rating_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bookRatingBar.setRating(dialogRatingBar.getRating());
            }
        });

    }


}
