/*
 * Edit dialog for a tag string. initDialogUI copies tags into etTags, so etTags must already be
 * bound. clickSave posts the edited text as a SaveTagsEvent on the bus and then dismisses.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SaveTagsEvent;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.views.GothamFontEdittext;

public class BookshelfAddTagsDialog extends DialogFragment {

    public static final String TAG = BookshelfAddTagsDialog.class.getSimpleName();

    ValnotraRestClient restClient;
    GothamFontEdittext etTags;
    ValnotraPrefs_ prefs;
    String tags;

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

    void initDialogUI() {
        etTags.setText(tags);
    }

    void clickSave() {
        // Empty input posts no event; the dialog closes either way, so clearing the field and
        // saving sends nothing.
        if(etTags.getText().toString().length() > 0) {
            BusProvider.getInstance().post(new SaveTagsEvent(etTags.getText().toString()));
        }
        dismiss();
    }
}
