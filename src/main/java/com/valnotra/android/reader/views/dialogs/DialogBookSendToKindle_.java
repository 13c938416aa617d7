/*
 * Subclass of DialogBookSendToKindle that inflates the send-to-Kindle dialog layout, fills the
 * parent's view and service fields, and moves selected parent methods onto the UI thread or a
 * worker thread. Each constructor runs init_, which creates prefs and restClient and registers
 * this object on its own notifier. onFinishInflate then inflates the layout once and fires that
 * notifier, and onViewChanged looks up the views and attaches the send click handler. Clicks run
 * sendBookToKindle on a background task, while the notification and text overrides post their
 * parent bodies to the main thread.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogBookSendToKindle_
    extends DialogBookSendToKindle
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by build()
     * and later by the view system; super.onFinishInflate still runs on every call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DialogBookSendToKindle_(Context context) {
        super(context);
        init_();
    }

    public DialogBookSendToKindle_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DialogBookSendToKindle_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view created with new is not inflated by a layout inflater, so build calls onFinishInflate
     * itself to load the layout and fill the view fields before returning.
     */
    public static DialogBookSendToKindle build(Context context) {
        DialogBookSendToKindle_ instance = new DialogBookSendToKindle_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this view, so
            // findViewById on this view can reach them in onViewChanged.
            inflate(getContext(), R.layout.book_details_send_to_kindle_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Our notifier is made the current one so that registerOnViewChangedListener attaches this
        // view to it. The previous notifier is restored at the end, so a notifier already active
        // for an enclosing view is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type fails at the caller's assignment rather
        // than here; a missing id yields null.
        return ((T) findViewById(id));
    }

    public static DialogBookSendToKindle build(Context context, AttributeSet attrs) {
        DialogBookSendToKindle_ instance = new DialogBookSendToKindle_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DialogBookSendToKindle build(Context context, AttributeSet attrs, int defStyle) {
        DialogBookSendToKindle_ instance = new DialogBookSendToKindle_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout declares a different widget type for
        // that id, and an id missing from the layout leaves the field null.
        kindleEmail = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.kindle_email));
        sendButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.send_to_kindle_button));
        sendToKindleAddSenderEmailText = ((TextView) hasViews.internalFindViewById(R.id.send_to_kindle_add_sender_email_text));
        {
            View view = hasViews.internalFindViewById(R.id.send_to_kindle_button);
            // If the layout has no send button, no click handler is attached and sendBookToKindle
            // is never triggered from this view.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DialogBookSendToKindle_.this.sendBookToKindle();
                    }

                }
                );
            }
        }
    }

    @Override
    final void showSuccessfulNotification() {
        // runTask with a zero delay queues the parent's body on the main thread, so it can be
        // called from the background tasks below and still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogBookSendToKindle_.super.showSuccessfulNotification();
            }

        }
        , 0);
    }

    @Override
    final void showErrorNotification(final String log) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogBookSendToKindle_.super.showErrorNotification(log);
            }

        }
        , 0);
    }

    @Override
    protected final void setSendToKindleAddSenderEmailText(final String sendToKindleSenderEmail) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogBookSendToKindle_.super.setSendToKindleAddSenderEmailText(sendToKindleSenderEmail);
            }

        }
        , 0);
    }

    @Override
    final void sendBookToKindle() {
        // The parent's send logic runs on a BackgroundExecutor worker thread, so it must not touch
        // views directly; it can use the UI-thread overrides above instead.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DialogBookSendToKindle_.super.sendBookToKindle();
                } catch (Throwable e) {
                    // Anything thrown on the worker thread is passed to the process's default
                    // uncaught-exception handler, with the current worker thread as the failing
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected final void fetchSendToKindleSenderEmail() {
        // Runs the parent's sender-email lookup off the main thread, with the same error
        // forwarding as sendBookToKindle.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DialogBookSendToKindle_.super.fetchSendToKindleSenderEmail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
