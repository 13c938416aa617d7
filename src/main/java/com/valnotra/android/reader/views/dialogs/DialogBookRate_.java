/*
 * Subclass of DialogBookRate that fills in what the base class expects: init_ creates prefs and
 * restClient, onFinishInflate inflates book_details_rate_dialog into this layout, and
 * onViewChanged assigns the view fields, wires clicks and calls initViews. It also overrides the
 * network methods to run on BackgroundExecutor and the UI-updating methods to run on
 * UiThreadExecutor. As a result the base class's blocking REST calls leave the UI thread, and
 * their results come back to it. The calls go in order: constructor, then init_, then
 * onFinishInflate, then onViewChanged.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.bookshelf.RatingRequestEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogBookRate_
        extends DialogBookRate
        implements HasViews, OnViewChangedListener {

    /**
     * onFinishInflate can be reached twice, once from build and once from the framework when the
     * view is inflated from XML; this flag lets the layout inflate and the views bind only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance; init_ registers this view on it, and onFinishInflate fires it
     * after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DialogBookRate_(Context context) {
        super(context);
        init_();
    }

    public DialogBookRate_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DialogBookRate_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use build rather than a constructor when creating this view in code, because a constructor
     * alone never inflates the layout and the view fields stay null.
     */
    public static DialogBookRate build(Context context) {
        DialogBookRate_ instance = new DialogBookRate_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_details_rate_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * replaceNotifier swaps the static current notifier for this instance's one, so
     * registerOnViewChangedListener attaches this view to it. The previous notifier is then
     * restored so other views under construction keep their own.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked; a view whose type differs from the field it is assigned to fails with
     * ClassCastException in onViewChanged.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static DialogBookRate build(Context context, AttributeSet attrs) {
        DialogBookRate_ instance = new DialogBookRate_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DialogBookRate build(Context context, AttributeSet attrs, int defStyle) {
        DialogBookRate_ instance = new DialogBookRate_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each lookup may return null when the inflated layout lacks that id; the click wiring checks
     * for this, but the field assignments do not. initViews is called last because it needs the
     * two edit fields already assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_book_cover));
        title = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title));
        author = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author));
        rateButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.bookshelf_item_rate_button));
        rateTitleEdittext = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.book_details_rate_title_edittext));
        rateEdittext = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.book_details_rate_edittext));
        bookRatingBar = ((ValnotraRatingBar) hasViews.internalFindViewById(R.id.book_details_rating_bar));
        // Kept only as a local because it is needed just for its click listener, which opens the
        // star popup.
        View view_rating_frame = hasViews.internalFindViewById(R.id.book_details_rating_frame);

        if (rateButton != null) {
            rateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogBookRate_.this.sendUsersRating();
                }
            });
        }
        if (view_rating_frame != null) {
            view_rating_frame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogBookRate_.this.showRateDailog();
                }
            });
        }
        this.initViews();
    }

    /**
     * The base postUserRating calls this from a background thread, so the toast is posted to the
     * UI thread with zero delay.
     */
    @Override
    void showSuccessfulNotification() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DialogBookRate_.super.showSuccessfulNotification();
            }
        }, 0L);
    }

    /**
     * getUsersRating calls this from the background, and the text and rating views may only be
     * changed on the UI thread.
     */
    @Override
    void showRatingContents(final int rating, final String text) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DialogBookRate_.super.showRatingContents(rating, text);
            }
        }, 0L);
    }

    @Override
    void showErrorNotification(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DialogBookRate_.super.showErrorNotification(message);
            }
        }, 0L);
    }

    /**
     * Moves the blocking post off the calling thread, so sendUsersRating returns at once and hides
     * the keyboard before the post finishes. The base method already catches Exception, so
     * anything reaching this catch is handed to the default uncaught exception handler.
     */
    @Override
    void postUserRating(final RatingRequestEntity data) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {

                    @Override
                    public void execute() {
                        try {
                            DialogBookRate_.super.postUserRating(data);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    /**
     * Because this runs in the background, bindViews returns before the saved rating is loaded;
     * showRatingContents posts the result back later.
     */
    @Override
    void getUsersRating(final int bookId) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {

                    @Override
                    public void execute() {
                        try {
                            DialogBookRate_.super.getUsersRating(bookId);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

}
