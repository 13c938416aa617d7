/*
 * Subclass of ScanQRCodeFragment that supplies its preferences and REST client, inflates the scan
 * layout, and binds the preview container, the bounding view and the close button before calling
 * afterInitialization. As in the coupon fragment, a notifier swapped in during onCreate routes the
 * binding so that it runs from onViewCreated. onDestroyView clears the bound view fields, and they
 * are filled again only when a new view is created and bound.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.qrscan.BoundingView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanQRCodeFragment_
    extends ScanQRCodeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register with this fragment's notifier, so that notifier is installed first
        // and the previous one is restored afterwards.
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
        // The superclass view is used when present; otherwise the scan layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_scan_qr_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only view references are cleared here; the camera objects created in afterInitialization
        // stay on the fragment.
        cameraPreviewContainer = null;
        boundingView = null;
        mCloseBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRestClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At this point getView() is non-null, which afterInitialization relies on when it sets up
        // the key listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScanQRCodeFragment_.FragmentBuilder_ builder() {
        return new ScanQRCodeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cameraPreviewContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.camera_preview_container));
        boundingView = ((BoundingView) hasViews.internalFindViewById(R.id.bounding_view));
        mCloseBtn = ((GothamFontButton) hasViews.internalFindViewById(R.id.qr_code_scan_close_btn));
        // The close button gets its listener only if the layout contains it.
        if (mCloseBtn!= null) {
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanQRCodeFragment_.this.onCloseBtn();
                }
            });
        }
        // Runs after the container and bounding view are bound, since afterInitialization uses
        // both.
        afterInitialization();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ScanQRCodeFragment_.FragmentBuilder_, ScanQRCodeFragment>
    {


        @Override
        public ScanQRCodeFragment build() {
            // Creates the subclass so that view binding and field setup take place.
            ScanQRCodeFragment_ fragment_ = new ScanQRCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
