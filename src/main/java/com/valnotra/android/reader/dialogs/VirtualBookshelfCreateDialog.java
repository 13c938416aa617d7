/*
 * Asks for a name for a new virtual bookshelf and, when the name is not blank, stores it through
 * ValnoTraDBHelper. Every dismissal, whether after a successful create or through clickedOutside,
 * reopens the virtual bookshelf list dialog on the host activity.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

public class VirtualBookshelfCreateDialog extends DialogFragment {

	ValnoTraDBHelper dbHelper;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.VirtualBookshelfDialogStyle);
        
        // Fetched in each onCreate; clickCreate relies on it being set.
        dbHelper = ValnoTraDBHelper.getInstance();
    }
	
	void clickedOutside(){
		dismiss();
	}
	
	/**
	 * Read without a null check in clickCreate, so it must refer to the name input whenever that
	 * method runs.
	 */
	EditText nameEdit;
	
	void clickCreate(){
		Editable nameEditable = nameEdit.getText();
		String name = nameEditable.toString();
		
		// The blank check trims, but the stored name keeps its surrounding spaces, so "  Novels "
		// is saved exactly as typed; an empty or all-space name shows a toast and leaves the
		// dialog open.
		if(TextUtils.isEmpty(name.trim())){
			Toast.makeText(getActivity(), "The bookshelf name cannot be blank.", Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		VirtualBookshelfEntity bookshelf = new VirtualBookshelfEntity();
		bookshelf.setName(name);
		
		dbHelper.createBookshelf(bookshelf);
		
		dismiss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The host must be a HomeActivity; a detached fragment gets null and skips reopening the
		// list.
		HomeActivity activity = (HomeActivity) getActivity();
		if(activity != null){
			VirtualBookshelfListDialog_ dlg = new VirtualBookshelfListDialog_();
			dlg.show(activity.getSupportFragmentManager(), "vitual_bookshelf_list_dialog");
		}
		super.onDismiss(dialog);
	}
}
