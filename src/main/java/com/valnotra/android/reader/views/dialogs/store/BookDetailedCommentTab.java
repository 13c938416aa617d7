/*
 * Shows one book comment: the author's avatar and full name, the time since it was created in
 * relative form, and the text. The view fields are filled by the BookDetailedCommentTab_ subclass
 * after inflation, so bind works only on an inflated instance.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontTextView;

public class BookDetailedCommentTab extends LinearLayout {

    ImageView userAvatar;
    GothamFontTextView userName;
    GothamFontTextView publicationDate;
    GothamFontTextView reviewText;

    private int mPosition = -1;
    /**
     * Kept from the constructor and passed to the avatar loader.
     */
    private Context context;

    public BookDetailedCommentTab(Context context) {
        super(context);
        this.context = context;
    }

    public BookDetailedCommentTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookDetailedCommentTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void bind(BookCommentEntity entity) {
        // Expects a non-null author, since both the avatar and the name are read from it.
        ValnoTraApplication.setAvatarImagePicasso(context, entity.getAuthor().getAvatar(), userAvatar);
        userName.setText(entity.getAuthor().getFullName());
        publicationDate.setText(ValnotraUtils.getFullTimeAgo(entity.getCreatedAt()));
        reviewText.setText(entity.getText());
    }
}
