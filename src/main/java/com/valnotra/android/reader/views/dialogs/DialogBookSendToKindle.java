/*
 * Lets the user send a book to a stored device address. bindViews shows the address saved in
 * prefs, enables or disables the input and send button from the book's isCanBeSentToKindle flag,
 * and fills in the sender-email hint. sendBookToKindle checks the input, may save a new name to
 * the profile settings first, and then posts the send request. Every REST call here runs on the
 * calling thread, and no field except bookItem is assigned in this class.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.BookDetailsOverlay;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;

public class DialogBookSendToKindle extends LinearLayout {

    public static final String TAG = DialogBookSendToKindle.class.getSimpleName();

    ValnotraRestClient restClient;

    GothamFontEdittext kindleEmail;

    GothamFontButton sendButton;

    TextView sendToKindleAddSenderEmailText;

    ValnotraPrefs_ prefs;

    /**
     * Set by bindViews and read by sendBookToKindle for the book number, so bindViews must come
     * first.
     */
    private BookshelfEntity bookItem;

    public DialogBookSendToKindle(Context context) {
        super(context);
    }

    public DialogBookSendToKindle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogBookSendToKindle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Typed text containing "@" is always rejected. With no stored address, an empty field stops
     * with a prompt, and a non-empty one is first saved through postSettingsUpdate. For example,
     * with nothing stored and "reader1" typed, the settings are updated, "reader1" is saved in
     * prefs, and the book is sent. With an address already stored, the typed name is ignored and
     * only the send runs.
     */
    void sendBookToKindle() {
        if (HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
            try {
                String kindleEmailAddress = prefs.kindleEmailAddress().get();
                String name = kindleEmail.getText().toString();
                if (!name.contains("@")) {
                    if (kindleEmailAddress == null || kindleEmailAddress.length() <= 0) {
                        if (name.length() > 0) {

                            ProfileSettingsRequestEntity entity = new ProfileSettingsRequestEntity(ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), prefs.valnotraAccessToken().get());
                            entity.setKindleName(name);

                            restClient.postSettingsUpdate(entity);
                            // The name is saved locally only after postSettingsUpdate returns; if
                            // that call throws, the catch below shows the error and the book is
                            // not sent. Once saved, later sends skip the settings update.
                            prefs.edit().kindleEmailAddress().put(entity.getKindleName()).apply();
                        } else {
                            showErrorNotification("Please input kindle name");
                            return;
                        }
                    }

                    BaseRequestEntity entity = new BaseRequestEntity(ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), prefs.valnotraAccessToken().get());

                    restClient.sendBookToKindle(bookItem.getBookNumber(), entity);
                    showSuccessfulNotification();
                } else {
                    showErrorNotification("valid address");

                }
            } catch (Exception e) {
                showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
            }

        } else {
            showErrorNotification("No Internet connection.");
        }

    }

    /**
     * Here the static overlay is null-checked, with no tablet check as in the rating dialog.
     */
    void showSuccessfulNotification() {
        if (null != getContext() && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "The book was successfully sent to Kindle.", Toast.LENGTH_SHORT).show();
            if (BookDetailsOverlay.g_bookDetailsOverlay != null) {
                BookDetailsOverlay.g_bookDetailsOverlay.enableInitialDialog();
            }
        }
    }

    void showErrorNotification(String message) {
        if (null != getContext() && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored-address block runs first, but the isCanBeSentToKindle block runs second and sets
     * kindleEmail's enabled state in both branches, so it decides the final state.
     */
    public void bindViews(BookshelfEntity bookItem) {
        this.bookItem = bookItem;
        String kindleEmailAddress = prefs.kindleEmailAddress().get();
        kindleEmail.setText(kindleEmailAddress);

        if (kindleEmailAddress.length() > 0) {
            kindleEmail.setEnabled(false);
        } else {
            kindleEmail.setEnabled(true);

        }

        if (this.bookItem.isCanBeSentToKindle()) {
            kindleEmail.setEnabled(true);
            sendButton.setEnabled(true);
        } else {
            kindleEmail.setEnabled(false);
            sendButton.setEnabled(false);
        }
        fetchSendToKindleSenderEmail();
    }

    /**
     * The value cached in the Preferences singleton is used first. Otherwise the profile is
     * fetched, but only when online; offline or on any exception, the sender-email text stays as
     * the layout defines it.
     */
    protected void fetchSendToKindleSenderEmail() {
        final String sendToKindleSenderEmail = Preferences.getInstance().getSendToKindleSenderEmail();

        if (sendToKindleSenderEmail != null && !sendToKindleSenderEmail.isEmpty()) {
            setSendToKindleAddSenderEmailText(sendToKindleSenderEmail);
        } else {
            if (!HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
                return;
            }

            try {
                String deviceID = ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext()));
                String accessToken = prefs.valnotraAccessToken().get();

                ProfileDataResponseEntity profileData = restClient.getProfileData(deviceID, accessToken);

                setSendToKindleAddSenderEmailText(profileData.getSendToKindleSenderEmail());

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Makes the hint visible and puts the sender email into the
     * send_to_kindle_add_sender_email_message format string.
     */
    protected void setSendToKindleAddSenderEmailText(String senderEmail) {
        sendToKindleAddSenderEmailText.setVisibility(View.VISIBLE);
        sendToKindleAddSenderEmailText.setText(getResources().getString(R.string.send_to_kindle_add_sender_email_message, senderEmail));
    }
}
