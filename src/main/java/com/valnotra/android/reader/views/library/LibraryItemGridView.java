/*
 * A library grid cell: bind fills the cover image and name from a LibraryEntity, using the two
 * view fields that a subclass must set first.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

public class LibraryItemGridView extends LinearLayout {

    protected ImageView libraryItemCover;
    protected GothamFontTextView libraryItemTitle;

    public LibraryItemGridView(Context context) {
        super(context);
    }

    public void bind(LibraryEntity item) {
        // Both fields are set only by the subclass after its layout is inflated, so calling bind
        // earlier throws NullPointerException.
        ValnoTraApplication.setImagePicasso(item.getLibraryLogo(), libraryItemCover);
        libraryItemTitle.setText(item.getLibraryName());
    }
}
