/*
 * A fragment for editing the note on a highlight and, optionally, sharing the highlighted text to
 * Facebook or Twitter. newInstance stores the highlight and book title in static fields, and
 * onActivityCreated copies them into instance fields and fills the header, the quoted text and the
 * comment box. Save, or either share button, writes the note through the reader activity that
 * matches the book format, asks MainReaderActivity to update the highlight, and then closes.
 * onActivityCreated clears the window's system UI flags, and onClose puts back the value it saved.
 * Sharing only posts an event on the bus.
 */
package com.valnotra.android.reader.book.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubFixedLayoutReaderActivity;
import com.valnotra.android.reader.activities.EpubReaderActivity;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ShareFacebookEvent;
import com.valnotra.android.reader.bus.events.ShareTwitterEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.valnotra.android.reader.views.reader.ValnotraSocialShareButton;
import com.valnotra.android.reader.views.reader.FacebookShareButton;
import com.valnotra.android.reader.views.reader.TwitterShareButton;
import com.facebook.AccessToken;

public class AddCommentFragment extends Fragment {
	private static final String TAG = BaseView.class.getSimpleName();
	private ValnoTraDBHelper dbHelper;

	private GothamFontTextView tvHeader = null;
	private TextView tvTitle = null;
	private ValnotraEditText editComment = null;
	private FacebookShareButton btnFacebook;
	private TwitterShareButton btnTwitter;
	
	private CustomHighlight curHightlight = null;
	private String mBookTitle;
	private View thisView;

	/**
	 * These are shared by every instance: newInstance writes them and onActivityCreated reads
	 * them, so a fragment shows whichever values the latest newInstance call stored.
	 */
	private static CustomHighlight paramCustomHighlight;
	private static String paramBookTitle;

	private ExtendedWaitDialogWrapper waitDialog;
	/**
	 * Holds the decor view flags as they were before onActivityCreated cleared them, so that
	 * onClose can restore them.
	 */
	private int previousSystemUiVisibilty;
	
	private ValnotraSocialShareButton.OnButtonClickListener mOnButtonClickListener;

	/**
	 * The arguments go into static fields instead of the fragment's arguments Bundle.
	 */
	public static AddCommentFragment newInstance(CustomHighlight highlight, String bookTitle) {
        AddCommentFragment myFragment = new AddCommentFragment();
        paramCustomHighlight = highlight;
        paramBookTitle = bookTitle;
        return myFragment;
    }
	
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
            Bundle aSavedState) {
        View result = aInflater.inflate(R.layout.reader_view_add_comment, null);
        thisView = result;
        // Returning true consumes every touch on the root view, so touches do not pass to views
        // underneath it.
        thisView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
        
        return result;
    }
	
	 @Override
	    public void onActivityCreated(Bundle bundle) {
	        super.onActivityCreated(bundle);
	        
	        dbHelper = ValnoTraDBHelper.getInstance();
			curHightlight = paramCustomHighlight;
			
			// Copies the title; a null title from newInstance throws a NullPointerException here.
			mBookTitle = new String(paramBookTitle);
			tvHeader = (GothamFontTextView)thisView.findViewById(R.id.tvHeader);
			
			// Only the header is null-checked; the other views found below are used directly.
			if (tvHeader != null) {
				tvHeader.setText("Excerpt from " + mBookTitle);
			}
			
			tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
			tvTitle.setText(curHightlight.text);
			
			editComment = (ValnotraEditText)thisView.findViewById(R.id.editComment);
			editComment.setText(curHightlight.note);

			// Each share button also saves the note. runOnUiThread runs the share at once when the
			// call is already on the UI thread and otherwise posts it; onClickSave then saves and
			// closes the fragment.
			mOnButtonClickListener = new ValnotraSocialShareButton.OnButtonClickListener() {
				@Override
				public void onButtonClick(ValnotraSocialShareButton button) {
					if (button == btnFacebook) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								launchFacebookSharing();
							}
						});
						onClickSave();
					} else if (button == btnTwitter) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								launchTwitterSharing();
							}
						});
						onClickSave();
					}
				}
			};
			
			btnFacebook = (FacebookShareButton) thisView.findViewById(R.id.facebook_share_button);
			btnFacebook.setOnButtonClickListener(mOnButtonClickListener);
			AccessToken.getCurrentAccessToken();
			((MainReaderActivity) getActivity()).prefs.isConnectedToFacebook().get();

			btnTwitter = (TwitterShareButton) thisView.findViewById(R.id.twitter_share_button);
			btnTwitter.setOnButtonClickListener(mOnButtonClickListener);
			
			Button btnCancel = (Button)thisView.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onClose();
				}
			});
			
			Button btnSave = (Button)thisView.findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onClickSave();
				}
			});
			
			if(ValnotraUtils.isTablet(getActivity())) {
				btnSave.setText("Update");
			} else {
				btnSave.setText("Update".toUpperCase());
			}
			
			// Making the root view focusable and giving it focus lets it receive the back key,
			// which this listener turns into onClose instead of the default back handling.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		            	onClose();
		                return true;
		            }
		            return false;
		        }
		    });
			
			View decorView = getActivity().getWindow().getDecorView();
			
			// Remember the current flags so onClose can restore them, then clear them.
			previousSystemUiVisibilty = decorView.getSystemUiVisibility();
			decorView.setSystemUiVisibility(0);
			
	 }
	 
	private void onClickSave() {
		// The wait dialog is shown and dismissed within this same call, around the note update.
		waitDialog = ValnotraUtils.getWaitDialog(getActivity(), "Requesting…\nPlease wait.", false, 1124);
    	waitDialog.show();
		Editable e = editComment.getText();
		String editstring = e.toString();
		
		// The format checks choose which reader activity subclass to cast to. A format outside
		// these three skips setting the note but still calls updateReaderHighlight.
		if(((MainReaderActivity)getActivity()).isReflowableEpub()) {
			((EpubReflowableLayoutReaderActivity)getActivity()).setHighlightNote(curHightlight, editstring);
		}
		else if(((MainReaderActivity)getActivity()).isFixedEpub()) {
			((EpubFixedLayoutReaderActivity)getActivity()).setHighlightNote(curHightlight, editstring);
		}
		else if(((MainReaderActivity)getActivity()).isPDF()) {
			((PdfReaderActivity)getActivity()).setHighlightNote(curHightlight, editstring);
		}
		
		((MainReaderActivity)getActivity()).updateReaderHighlight(curHightlight);
		
		if (waitDialog != null) {
 			waitDialog.dismiss();
 			waitDialog = null;
 		}
		
		onClose();
	}
	
	/**
	 * Closes by hiding the keyboard, running the activity's extra back action and hiding the
	 * header bar, then restoring the system UI flags saved in onActivityCreated.
	 */
	public void onClose() {
		((MainReaderActivity)getActivity()).dismissKeyboard();
		((MainReaderActivity)getActivity()).onReaderExtraBackClick();
		((MainReaderActivity)getActivity()).hideHeaderBar();
		getActivity().getWindow().getDecorView().setSystemUiVisibility(previousSystemUiVisibilty);
	}
	
	void launchFacebookSharing() {
		String message = curHightlight.text;
		String imageUrl = null;
		
		// If the cover lookup throws, imageUrl stays null, so the event can carry null; only a
		// book that is neither EPUB nor PDF gets "".
		if (((MainReaderActivity)getActivity()).isEpub()) {
			try {
				imageUrl = ((EpubReaderActivity)getActivity()).bookItem.getBookCoverImage();
			} catch (Exception e) {
				// share without a cover image
			}
		} else if (((MainReaderActivity)getActivity()).isPDF()) {
			try {
				imageUrl = ((PdfReaderActivity)getActivity()).pdfFragment.book.getBookCoverImage();
			} catch (Exception e) {
				// share without a cover image
			}
		} else {
			imageUrl = "";
		}

		BusProvider.getInstance().post(new ShareFacebookEvent(message, imageUrl));
	}

	/**
	 * Sends only the highlighted text; the image URL is always empty.
	 */
	void launchTwitterSharing() {
		String message = curHightlight.text;
		
			String imageUrl = "";
		
		BusProvider.getInstance().post(new ShareTwitterEvent(message, imageUrl));
	}
}
