/*
 * Edits the name of an existing virtual bookshelf. The entity arrives through the fragment's
 * arguments under the key "bookshelf", and initName shows its current name once the subclass has
 * found the name field. On submit, a name that is not blank is written to the entity along with a
 * new update timestamp, and the entity is saved through the database helper. Every dismissal,
 * whether after a save or a tap outside, opens a new bookshelf list dialog on the activity.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

public class VirtualBookshelfUpdateDialog extends DialogFragment {
    EditText nameEdit;

    ValnoTraDBHelper dbHelper;
    VirtualBookshelfEntity bookshelf;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed before the dialog's content is set, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.VirtualBookshelfDialogStyle);

        dbHelper = ValnoTraDBHelper.getInstance();

        // With no arguments, bookshelf stays null and initName leaves the name field empty.
        if (this.getArguments() == null) {
            return;
        }

        bookshelf = (VirtualBookshelfEntity) this.getArguments().getSerializable("bookshelf");
    }

    /**
     * Called by the subclass after nameEdit has been looked up, so the field exists here.
     */
    void initName() {
        if (bookshelf == null) {
            return;
        }

        nameEdit.setText(bookshelf.getName());
    }

    void clickedOutside() {
        this.dismiss();
    }

    void clickCreate() {
        String name = nameEdit.getText().toString();

        // The name is checked after trimming, so "   " is rejected. The untrimmed text is what
        // gets saved, so " Poetry " keeps its spaces.
        if (TextUtils.isEmpty(name.trim())) {
            Toast.makeText(this.getActivity(), "The bookshelf name cannot be blank.", Toast.LENGTH_SHORT).show();
            return;
        }

        bookshelf.setName(name);
        // The timestamp is set before the save, so the stored row shows when it was renamed.
        bookshelf.setUpdatedAt(dbHelper.currentUTCTimestamp());

        dbHelper.updateBookshelf(bookshelf);

        // The dismissal runs onDismiss, which brings the list back with the updated name.
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HomeActivity activity = (HomeActivity)this.getActivity();
        if (activity != null) {
            // A fresh list dialog is created and not reused, so it posts its own sync request and
            // reloads from the database.
            DialogFragment listDialog = new VirtualBookshelfListDialog_();
            listDialog.show(activity.getSupportFragmentManager(), "vitual_bookshelf_list_dialog");
        }
        // The base dismissal runs after the new list dialog has been queued, and it still runs
        // when the activity is gone and no list is shown.
        super.onDismiss(dialog);
    }
}
