/*
 * Subclass of RedeemCouponFragment that ties it to the AndroidAnnotations runtime. It creates the
 * preference and REST client fields, inflates the coupon layout when the superclass supplies no
 * view, binds the edit text, scan icon and redeem button, and then calls afterInitialization.
 * Binding goes through a notifier that is installed only while onCreate runs, so the registration
 * made in init_ lands on this fragment's own notifier. showToast and resetCouponCode are posted to
 * the UI thread, so the bus response handler can call them from any thread. builder() creates this
 * subclass with the argument bundle attached.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RedeemCouponFragment_
    extends RedeemCouponFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and informs them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in so that init_ registers this fragment with
        // onViewChangedNotifier_. It is then restored so other fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; otherwise the coupon layout is
        // inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_redeem_coupon, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are dropped along with the view hierarchy, and internalFindViewById returns
        // null until onCreateView runs again.
        contentView_ = null;
        mCouponCode = null;
        mScanQRCodeView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so these fields are already set when the parent's onCreate
        // runs.
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after contentView_ exists, because internalFindViewById
        // searches that view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RedeemCouponFragment_.FragmentBuilder_ builder() {
        return new RedeemCouponFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCouponCode = ((ValnotraEditText) hasViews.internalFindViewById(R.id.coupon_code_text));
        mScanQRCodeView = ((ImageView) hasViews.internalFindViewById(R.id.icon_scan_qr_code));
        View view_redeem_coupon_code_btn = hasViews.internalFindViewById(R.id.redeem_coupon_code_btn);
        // Click listeners are attached only when the layout contains the view.
        if (mScanQRCodeView!= null) {
            mScanQRCodeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RedeemCouponFragment_.this.onScanQRCode();
                }
            });
        }
        if (view_redeem_coupon_code_btn!= null) {
            view_redeem_coupon_code_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RedeemCouponFragment_.this.onRedeemCouponCodeBtnClick();
                }
            });
        }
        // Called last, so mCouponCode is already bound when afterInitialization sets its text.
        afterInitialization();
    }

    @Override
    protected void showToast(final String text) {
        // The parent's toast runs on the UI thread, so its activity check is made when the task
        // runs, not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RedeemCouponFragment_.super.showToast(text);
            }
        }
        , 0L);
    }

    @Override
    protected void resetCouponCode() {
        // Posted the same way, so the field is changed only on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RedeemCouponFragment_.super.resetCouponCode();
            }
        }
        , 0L);
    }

    /**
     * Its build creates the subclass rather than the plain fragment, so the view bindings above
     * apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<RedeemCouponFragment_.FragmentBuilder_, RedeemCouponFragment>
    {


        @Override
        public RedeemCouponFragment build() {
            RedeemCouponFragment_ fragment_ = new RedeemCouponFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
