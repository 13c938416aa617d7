/*
 * A confirmation dialog for adding or removing a bookmark on one page; on save it toggles the
 * bookmark in the database and updates the activity's bookmark icon. Call init before the dialog
 * is shown, because onCreateDialog reads m_pi and isBookmarked to choose the button text, the
 * button colour and the title. Reflowable EPUBs go through toggleBookmark, while PDFs and
 * fixed-layout EPUBs go through the PDF variant. The id that either call returns is passed to the
 * activity's create or delete call, and isBookmarked chooses which of the two runs.
 */
package com.valnotra.android.reader.book.main;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.skytree.epub.PageInformation;

public class AddBookmarkDlg extends DialogFragment{
	
	MainReaderActivity activity;
	private ValnoTraDBHelper dbHelper;
	private PageInformation m_pi = null;
	private boolean isBookmarked = false;
	
	/**
	 * Must run before the dialog is shown; when the flag is true, the dialog shows the "ADD"
	 * wording and save calls createReaderBookmark, otherwise it shows "Remove" and calls
	 * deleteReaderBookmark.
	 */
	public void init(PageInformation pi, boolean isBookmarked) {
		m_pi = pi;
		this.isBookmarked = isBookmarked;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = (MainReaderActivity)getActivity();

		dbHelper = ValnoTraDBHelper.getInstance();
        Dialog dlg = new Dialog(getActivity(),R.style.CustomDialogTheme);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.reader_view_add_bookmark);
        ColorDrawable transpDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        dlg.getWindow().setBackgroundDrawable(transpDrawable);

        Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
        
        Button btnSave = (Button)dlg.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				// id stays -1 when the activity matches none of the three formats, and that -1 is
				// still passed to createReaderBookmark or deleteReaderBookmark below.
				int id = -1;
				
				if(activity.isReflowableEpub()) {
					id = (dbHelper.toggleBookmark(m_pi));

					// The icon state is read back from the database after the toggle rather than
					// taken from isBookmarked.
					if(dbHelper.isBookmarked(m_pi)) {
						activity.setSelectedBookmark();
					}
					else {
						activity.setNormalBookmark();
					}
				}
				else if(activity.isPDF() || activity.isFixedEpub()) {
					id = (dbHelper.toggleBookmarkPDF(m_pi));

					if(dbHelper.isBookmarkedPDF(m_pi)) {
						activity.setSelectedBookmark();
					}
					else {
						activity.setNormalBookmark();
					}
				}
				
				if (isBookmarked) {
					activity.createReaderBookmark(id, m_pi);
				} else {
					activity.deleteReaderBookmark(id, m_pi);
				}
			}
		});
        btnSave.setText(isBookmarked ? "ADD" : "Remove");
        btnSave.setBackgroundResource(isBookmarked ? R.drawable.btn_green : R.drawable.btn_red);
        
        String strPage = " ";
        
        // Only page-based formats show a number, and pageIndex is zero-based: index 4 gives " 5 "
        // and the title "Add page 5 to your bookmarks?", while reflowable books keep " " and read
        // "Add page to your bookmarks?".
        if(activity.isPDF() || activity.isFixedEpub()) {
        	strPage = new StringBuilder().append(" ").append(String.valueOf(m_pi.pageIndex + 1)).append(" ").toString();
        }
        
        TextView tvTitle = (TextView)dlg.findViewById(R.id.tvTitle);
        tvTitle.setText(String.format(isBookmarked ? "Add page%sto your bookmarks?" : "Remove page%sfrom your bookmarks?", strPage));

		return dlg;
	}

}
