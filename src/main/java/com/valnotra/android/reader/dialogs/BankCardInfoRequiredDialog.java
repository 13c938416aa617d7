/*
 * Asks the user to add a card before continuing with a book. Cancel just dismisses, while Add
 * dismisses this dialog and opens BankCardInfoDialog for the same book. As in that dialog,
 * newInstance stores the book in a static field that onCreateDialog copies into bookItem, so a
 * later newInstance call replaces the book that any not-yet-created instance will pick up.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontButton;

public class BankCardInfoRequiredDialog extends DialogFragment {

    private static LibraryBookEntity book;
    private LibraryBookEntity bookItem = null;

    public static BankCardInfoRequiredDialog newInstance(LibraryBookEntity book) {
        BankCardInfoRequiredDialog.book = book;
        return new BankCardInfoRequiredDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        bookItem = book;
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.card_info_required_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final GothamFontButton cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    dismiss();
                }
            }
        });
        Button proceed = dialog.findViewById(R.id.btnAdd);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the activity is attached and not finishing.
                if(null != getActivity() && !getActivity().isFinishing()) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        dismiss();
                        // The follow-up dialog is shown through the support fragment manager of
                        // the context's activity, cast to HomeActivity_, under the tag
                        // bank_card_info_dialog. bookItem is passed on so the card form submits
                        // for the same book.
                        BankCardInfoDialog.newInstance(bookItem).show(((HomeActivity_)ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(), "bank_card_info_dialog");
                    }
                }
            }
        });
        return dialog;
    }
}
