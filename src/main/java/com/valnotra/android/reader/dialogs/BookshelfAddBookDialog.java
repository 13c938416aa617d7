/*
 * Dialog frame that hosts AddBookToShelfFragmentPhone in its own child fragment manager and posts
 * ReloadBookshelfEvent on the bus whenever it is dismissed, so listeners reload the bookshelf.
 * closeDialog and initDialogUI are package-private hooks that BookshelfAddBookDialog_ calls once
 * the view exists. initDialogUI needs that view because it adds the fragment into
 * add_book_fragment_container.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ReloadBookshelfEvent;
import com.valnotra.android.reader.fragments.bookshelf.AddBookToShelfFragmentPhone;

public class BookshelfAddBookDialog extends DialogFragment {

    public static final String TAG = BookshelfAddBookDialog.class.getSimpleName();

    //region LIFECYCLE METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No-title style with the custom dialog theme
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Disable default title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    //endregion

    void closeDialog() {
        this.getDialog().dismiss();
    }

    /**
     * Uses the child fragment manager so the added fragment lives and dies with this dialog; the
     * transaction is also recorded on that child back stack under addbooktoshelf.
     */
    void initDialogUI() {
        AddBookToShelfFragmentPhone addBookFragment = AddBookToShelfFragmentPhone.newInstance();

        // Fragment Manager
        FragmentManager fragmentManager = getChildFragmentManager();

        // Transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Add the Add Book Fragment to the Add Book container
        ft.add(R.id.add_book_fragment_container, addBookFragment, "addbooktoshelf");
        ft.addToBackStack("addbooktoshelf");
        ft.commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal, not only through closeDialog.
        super.onDismiss(dialog);
        BusProvider.getInstance().post(new ReloadBookshelfEvent());
    }


}
