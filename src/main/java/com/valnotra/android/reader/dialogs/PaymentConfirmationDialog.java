/*
 * Asks the user to confirm a card charge for a book and, on Pay, posts a request to move the book
 * from the store to the bookshelf, then an event to show the store wait dialog. newInstance stores
 * the book in a static field and onCreateDialog copies it into the instance before filling in the
 * price text. Cancel and Pay each act only while the host activity exists and is not finishing.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ShowStoreWaitDialogEvent;
import com.valnotra.android.reader.bus.events.requests.store.TransferBookFromStoreToBookshelfRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.Locale;

public class PaymentConfirmationDialog extends DialogFragment
{
	private LibraryBookEntity bookItem;
	/**
	 * Shared by every instance; each newInstance call overwrites it, and it is read only when
	 * onCreateDialog runs.
	 */
	private static LibraryBookEntity book;

	public static PaymentConfirmationDialog newInstance(LibraryBookEntity book)
	{
		PaymentConfirmationDialog.book = book;
		return new PaymentConfirmationDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Snapshot taken at dialog creation, so the click handlers use this value even if the
		// static field is replaced afterwards.
		bookItem = book;

		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.payment_confirmation_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		GothamFontTextView confirmationText = (GothamFontTextView) dialog.findViewById(R.id.confirmation_text);

		// The price goes into a font tag with a dollar sign in front, e.g. price 4.99 gives
		// "$4.99" colored; Html.fromHtml turns the tag into a span and SPANNABLE keeps the text
		// styled.
		confirmationText.setText(
				Html.fromHtml(
						String.format("%s will be charged to your credit card for this book", String.format(Locale.US, "<font color=%d>$%s</font>", 0xFF0099E5, bookItem.getPrice()))),
						TextView.BufferType.SPANNABLE);

		GothamFontButton btn_cancel = (GothamFontButton) dialog.findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing())
				{
					dismiss();
				}
			}
		});

		Button btn_ok = (Button) dialog.findViewById(R.id.btnPay);
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing())
				{
					// Closes the dialog first, then posts the transfer request with the book and
					// false, and only after it the wait-dialog event.
					dismiss();
					BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Request(bookItem, false));
					BusProvider.getInstance().post(new ShowStoreWaitDialogEvent());
				}
			}
		});

		return dialog;
	}
}
