/*
 * Each click handler reads the presenter's selected book at click time, posts the matching bus
 * event only when that book is not null, and dismisses in every case; the DeleteBookDialog_
 * subclass wires the buttons to them.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.DeleteBookFromBookshelfEvent;
import com.valnotra.android.reader.bus.events.RemoveBookFromDeviceEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;

/**
 * Asks whether the selected book leaves the device only or the bookshelf as well. Its callers
 * pass no book, so it acts on the book selected in the bookshelf presenter.
 */
public class DeleteBookDialog extends DialogFragment {

	public static final String TAG = DeleteBookDialog.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, which is why it sits in onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature is requested before any content is set on the window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * With no selected book the dialog still closes, doing nothing else.
	 */
	void clickRemoveFromDevice() {
		BookshelfEntity book = BookshelfPresenter.getInstance().getSelectedBook();
		if (book != null)
			BusProvider.getInstance().post(new RemoveBookFromDeviceEvent(book));
		dismiss();
	}

	void clickDeleteFromBookshelf() {
		BookshelfEntity book = BookshelfPresenter.getInstance().getSelectedBook();
		if (book != null)
			BusProvider.getInstance().post(new DeleteBookFromBookshelfEvent(book));
		dismiss();
	}

	/**
	 * Cancel posts no event.
	 */
	void clickCancel() {
		dismiss();
	}
}
