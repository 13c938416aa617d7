/*
 * Lets the user type a coupon code, or get one passed in, and send a redeem request over the event
 * bus, with a wait dialog shown until the response arrives. onCreate reads any preset code from
 * the arguments and builds the anonymous bus subscriber, and afterInitialization puts that code
 * into the edit text once views are bound. onResume and onPause add and remove the text watcher
 * and the subscriber in pairs. Each text change copies the trimmed text into mCode and reports it
 * to the host activity, and the redeem button sends whatever mCode holds. Any response clears the
 * code, and a successful one also posts an event asking for an immediate book download check.
 */
package com.valnotra.android.reader.fragments.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.RedeemCouponCodeEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import com.squareup.otto.Subscribe;

public class RedeemCouponFragment extends Fragment implements TextWatcher, BaseRequestEvent.OnResendRequestListener {

    public static final String TAG = RedeemCouponFragment.class.getSimpleName();

    public static final String COUPON_CODE_VALUE_KEY = "coupon_code";

    ValnotraEditText mCouponCode;

    ImageView mScanQRCodeView;

    /**
     * Trimmed copy of the field's text. The redeem click sends only when this is non-empty, so a
     * field holding only spaces sends nothing.
     */
    private String mCode;

    /**
     * Request tracker created once per fragment. This fragment is passed in as its resend
     * listener, and onResume forwards the resume to it.
     */
    private RedeemCouponCodeEvent redeemCouponCodeRequest;

    ValnotraPrefs_ prefs;

    ValnotraRestClient restClient;

    private ExtendedWaitDialogWrapper waitDialog;

    /**
     * Kept in a field so that the same object is registered in onResume and unregistered in
     * onPause.
     */
    private Object redeemCouponCodeResponseListener;

    public RedeemCouponFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redeemCouponCodeRequest = new RedeemCouponCodeEvent(RedeemCouponFragment.this);
        // If there is no arguments bundle, getArguments returns null and the call throws, which
        // falls back to an empty code.
        try {
            mCode = getArguments().getString(COUPON_CODE_VALUE_KEY);
        } catch (Exception e) {
            mCode = "";
        }

        redeemCouponCodeResponseListener = new Object() {
            @Subscribe
            public void onRedeemCouponCodeResponse(final RedeemCouponCodeEvent.Response response) {
                // When handleResponse returns false, the response is dropped before any dialog,
                // toast or field change.
                if (!redeemCouponCodeRequest.handleResponse(response)) {
                    return;
                }

                // The dialog is dismissed only while the host activity is alive and not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissWaitDialog();
                }
                if (response.success) {
                    showToast("Coupon has been redeemed successfully.");
                    BusProvider.getInstance().post(new StartBooksDownloadEvent(StartBooksDownloadEvent.CHECK_IMMEDIATELY));
                } else {
                    // The server's message is shown when present, otherwise a fixed error text.
                    if (response.message != null) {
                        showToast(response.message);
                    } else {
                        showToast("Error. Cannot redeem the coupon.");
                    }
                }
                // Runs after both success and failure, so the field is empty for the next code.
                resetCouponCode();
            }
        };
    }

    /**
     * Runs once views are bound. It shows the code from the arguments and tells the host activity
     * about it before focus handling is set up.
     */
    void afterInitialization() {
        mCouponCode.setText(mCode);
        ((HomeActivity_) getActivity()).onCouponCodeChange(mCode);

        mCouponCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is left-aligned while the field is being edited and centred otherwise.
                if (hasFocus) {
                    ((ValnotraEditText) v).setGravity(Gravity.LEFT);
                } else {
                    ((ValnotraEditText) v).setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    @Override
    public void onPause() {
        dismissWaitDialog();
        try {
            // The watcher is detached here and added again in onResume, so each resume leaves
            // exactly one watcher attached.
            mCouponCode.removeTextChangedListener(this);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            // Otto throws IllegalArgumentException when unregistering an object that is not
            // registered, and that exception is swallowed here.
            BusProvider.getInstance().unregister(redeemCouponCodeResponseListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCouponCode.addTextChangedListener(this);
        } catch (Exception e) {
            e.getMessage();
        }
        // Registers the same subscriber object that onPause removes.
        BusProvider.getInstance().register(redeemCouponCodeResponseListener);
        redeemCouponCodeRequest.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The stored code is trimmed, but the activity is given the untrimmed editable text.
        mCode = mCouponCode.getText().toString().trim();
        ((HomeActivity_) getActivity()).onCouponCodeChange(mCouponCode.getText());
    }

    protected void onScanQRCode() {
        ((HomeActivity_) getActivity()).onScanQRCode();
    }

    protected void onRedeemCouponCodeBtnClick() {
        // An empty code is ignored with no keyboard change, dialog or toast.
        if (mCode.length() > 0) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponCode.getWindowToken(), 0);
            // Without a network, no dialog is shown and no request is sent, so nothing needs
            // dismissing later.
            if (HttpUtils.isNetworkAvailable(getActivity())) {
                waitDialog = ValnotraUtils.getWaitDialog(getActivity(), "Requesting\u2026\nPlease wait.", false, 1135);
                waitDialog.show();
                // The dialog is shown before sending, so a fast response can still find it and
                // dismiss it.
                redeemCouponCodeRequest.sendRequest(new RedeemCouponCodeEvent.Request(RedeemCouponFragment.class, mCode));
            } else {
                Toast.makeText(getActivity(), "No Internet connection. Cannot send 'Redeem Coupon' request.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showToast(String text) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void resetCouponCode() {
        // While the activity is gone or finishing, this is skipped and mCode keeps its old value.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mCode = "";
            mCouponCode.setText(mCode);
            ((HomeActivity_) getActivity()).onCouponCodeChange(mCode);
        }
    }

    @Override
    public void onResendRequest() {
        // A new dialog is shown for a resent request, and dismissWaitDialog later closes whichever
        // one is stored last.
        waitDialog = ValnotraUtils.getWaitDialog(getActivity(), "Requesting\u2026\nPlease wait.", false, 1136);
        waitDialog.show();
    }

    protected void dismissWaitDialog() {
        // Nulling the field makes repeated calls harmless, such as a call from onPause followed by
        // one from a late response.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

}
