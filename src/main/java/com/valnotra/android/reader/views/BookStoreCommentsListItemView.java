/*
 * Shows one book comment as a list row with the author's avatar, name, a relative "time ago" date
 * and the comment text. bind stores the listener and row position, and onItemClick reports that
 * position back to the listener.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.interfaces.BookCommentsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class BookStoreCommentsListItemView extends LinearLayout {

    private BookCommentsCallbackListener listener;
    /**
     * Stays -1 until bind, and is what onItemClick reports.
     */
    private int mPosition = -1;
    private Context context;

	ImageView userAvatar;

    GothamFontTextView userName;

    GothamFontTextView publicationDate;

    GothamFontTextView commentText;

	public BookStoreCommentsListItemView(Context context) {
		super(context);
        this.context = context;
    }

	public BookStoreCommentsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
    }

	public BookStoreCommentsListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The comment must have a non-null author, because the avatar and name are read from it
     * without a check.
     */
    public void bind(BookCommentsCallbackListener listener, int position, BookCommentEntity comment) {
        this.listener = listener;
        this.mPosition= position;

        ValnoTraApplication.setAvatarImagePicasso(this.context, comment.getAuthor().getAvatar(), userAvatar);

		userName.setText(comment.getAuthor().getFullName());
		publicationDate.setText(ValnotraUtils.getFullTimeAgo(comment.getCreatedAt()));
		commentText.setText(comment.getText());
    }


    /**
     * Does nothing before the first bind, since the listener is still null then.
     */
    public void onItemClick() {
        if (listener != null)
            listener.onCommentsListItemClick(this.mPosition);
    }

}
