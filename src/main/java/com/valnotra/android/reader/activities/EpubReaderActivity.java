/*
 * Abstract base for EPUB reader activities. It provides a wait dialog whose cancellation acts as a
 * back press, collects search results, and reports errors broadcast by the SkyTree EPUB engine to
 * Crashlytics. The broadcast receiver is registered after the parent's onCreate and unregistered
 * before the parent's onDestroy. Subclasses supply makeMenuBoxListener, saveValues and the
 * onWaitDialogShown and onWaitDialogHidden hooks, which the dialog helpers call after changing the
 * dialog.
 */
package com.valnotra.android.reader.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomSearchResult;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;
import com.skytree.epub.Highlight;
import com.skytree.epub.SearchResult;

import java.util.ArrayList;

public abstract class EpubReaderActivity extends MainReaderActivity {

	private static final String TAG = EpubReaderActivity.class.getSimpleName();

	/**
	 * Filled by addSearchResult with action 0. Nothing in this class clears it, so results from
	 * earlier searches remain unless a subclass empties the list.
	 */
	ArrayList<CustomSearchResult> arrSearchResult = new ArrayList<CustomSearchResult>();
	protected Highlight currentHighlight;
	protected BitmapDrawable highlightMarker;
	protected int currentColor;
	public BookshelfEntity bookItem;
	private BroadcastReceiver skyReceiver;
	/**
	 * Tracks the requested state, not the visible one. It becomes true even when the activity is
	 * finishing and no dialog is actually created.
	 */
	private boolean waitDialogIsDisplayed = false;
	protected boolean parallelPlaybackSchedulled = false;
	protected boolean paused = true;

	private ExtendedWaitDialogWrapper.OnWaitDialogCancelListener onWaitDialogCancelListener = new ExtendedWaitDialogWrapper.OnWaitDialogCancelListener() {

		// The cancel code is ignored. Any cancel, including the back key, is turned into
		// onBackPressed.
		@Override
		public void onWaitDialogCancel(int code) {
			// on wait dialog dismiss or cancel by back key press event
			EpubReaderActivity.this.onBackPressed();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerSkyReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterSkyReceiver();
		super.onDestroy();
	}

	/**
	 * The flag is set and any existing dialog is dismissed first, so at most one dialog is
	 * tracked. The dialog is skipped while the activity is finishing, but onWaitDialogShown is
	 * still called either way.
	 */
	protected void showEpubWaitDialog(int code, boolean cancelable) {
		waitDialogIsDisplayed = true;
		dismissWaitDialog();

		if (!isFinishing()) {
			waitDialog = ValnotraUtils.getWaitDialog(this, "Processing\u2026\nPlease wait.", cancelable, code);
			if (cancelable) {
				waitDialog.setOnCancelListener(onWaitDialogCancelListener);
			}
			// Touches outside never dismiss the dialog. When cancelable is true, only the back key
			// can cancel it, which goes through onWaitDialogCancelListener.
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.show();
		}

		onWaitDialogShown();
	}

	protected void hideEpubWaitDialog() {
		waitDialogIsDisplayed = false;
		dismissWaitDialog();

		onWaitDialogHidden();
	}

	protected boolean isWaitDialogDisplayed() {
		return waitDialogIsDisplayed;
	}

	/**
	 * Action 0 appends one result. Action 1 shows the collected list with false, and any other
	 * value shows it with true. For example, three calls with 0 and then one call with 1 show a
	 * list of three results.
	 */
	public void addSearchResult(SearchResult searchResult, int action) {
		if (action == 0) {
			arrSearchResult.add(new CustomSearchResult(searchResult));

		} else if (action == 1) {
			showSearchResult(arrSearchResult, false);

		} else {
			showSearchResult(arrSearchResult, true);
		}
	}

	protected abstract void makeMenuBoxListener();

	public abstract void saveValues();

	protected void updateEpubBookType(int iBookId, Constants.EPUB_BOOK_TYPE epubType) {
		dbHelper.updateEpubBookType(iBookId, epubType);
	}

	/**
	 * The menu boxes are built before makeMenuBoxListener runs, so the subclass can attach
	 * listeners to boxes that already exist.
	 */
	protected void makeBoxes() {
		makeMenuBox1();
		makeMenuBox2();
		makeMenuBoxListener();
	}

	private void registerSkyReceiver() {
		// This guard prevents a second registration, and with it duplicate error reports, if the
		// method is called again.
		if (skyReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.skytree.epub.SKYERROR");
		skyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras default to 0 for code and level, and to null for the message.
				// Only level 1 errors are reported.
				int code = intent.getIntExtra("code", 0);
				int level = intent.getIntExtra("level", 0);
				String msg = intent.getStringExtra("message");
				String error = "";

				if (intent.getAction().equals("com.skytree.epub.SKYERROR")) {
					if (level == 1) {
						// When no book entity is set, the report falls back to a copy of
						// mBookIntentPath so it still identifies the file.
						if (bookItem == null) {
							error = "SkyTree ERROR broadcast (1): " + code + "::" + level + "::" + msg + "::"
									+ ValnotraUtils.getStringClone(mBookIntentPath);
							// Failures inside the crash-reporting calls are caught, so reporting
							// an error cannot crash the receiver itself.
							try {
								Crashlytics.setInt("wait_dialog_code", 0);
								Crashlytics.logException(new Exception(error));
							} catch (Throwable e) {
								e.getMessage();
							}
						} else {
							error = "SkyTree ERROR broadcast (2): " + code + "::" + level + "::" + msg + "::"
									+ bookItem.toString();
							try {
								Crashlytics.setInt("wait_dialog_code", 0);
								Crashlytics.logException(new Exception(error));
							} catch (Throwable e) {
								e.getMessage();
							}
						}
					}
				}
			}
		};
		registerReceiver(skyReceiver, intentFilter);
	}

	private void unregisterSkyReceiver() {
		// Any exception from unregisterReceiver is swallowed, so teardown continues even if the
		// receiver was not registered.
		try {
			if (skyReceiver != null) {
				unregisterReceiver(skyReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called after the wait dialog has been requested to show, for the
	 * activity to react to it.
	 */
	public abstract void onWaitDialogShown();

	/**
	 * Called after the wait dialog has been dismissed, for the activity to
	 * react to it.
	 */
	public abstract void onWaitDialogHidden();

}
