/*
 * Concrete subclass of BookshelfAddTagsDialog that supplies the collaborators, arguments and view
 * bindings the base dialog relies on. onCreate injects prefs, the REST client and the "tags"
 * argument. onCreateView keeps the root view, and onViewCreated then triggers onViewChanged, which
 * binds etTags, hooks the save button to clickSave and calls initDialogUI. builder() stores the
 * tags string in the arguments that onCreate reads back.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontEdittext;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookshelfAddTagsDialog_
    extends BookshelfAddTagsDialog
    implements HasViews, OnViewChangedListener
{

    public final static String TAGS_ARG = "tags";
    /**
     * Per-instance notifier: onViewChanged is registered on it during onCreate and fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it and not to another object's notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView have no root and return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is used if it returns one; otherwise the bookshelf_add_tag layout
        // is inflated without attaching it to container.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bookshelf_add_tag, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Drops the bound edit text together with the root so neither is kept after the view is
        // destroyed.
        this.etTags = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookshelfAddTagsDialog_.FragmentBuilder_ builder() {
        return new BookshelfAddTagsDialog_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Runs only after contentView_ is set, so lookups succeed; initDialogUI comes last so it
        // can use etTags.
        etTags = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.etTags));
        View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);
        if (view_btnSave!= null) {
            view_btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfAddTagsDialog_.this.clickSave();
                }

            }
            );
        }
        initDialogUI();
    }

    /**
     * With no arguments bundle or no tags key, tags keeps its prior value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TAGS_ARG)) {
                tags = ((String) args_.getString(TAGS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< BookshelfAddTagsDialog_ .FragmentBuilder_, BookshelfAddTagsDialog>
    {


        @Override
        public BookshelfAddTagsDialog build() {
            BookshelfAddTagsDialog_ fragment_ = new BookshelfAddTagsDialog_();
            // The builder's accumulated arguments become this fragment's arguments, which
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BookshelfAddTagsDialog_ .FragmentBuilder_ tags(String tags) {
            // Same key as TAGS_ARG, so injectFragmentArguments_ finds it.
            args.putString("tags", tags);
            return this;
        }

    }

}
