/*
 * Shows the phone reader's side menu: book title, author, total reading time, and counts of
 * bookmarks and highlights. Tapping a count opens a bookmark or comment list over the book
 * content. Setup must run in order: onCreateView inflates the layout and sets the activity and
 * database helper, then onActivityCreated fills the text fields and calls updateCounts. The
 * anonymous Otto subscriber calls updateCounts again on each counts event, and it is registered
 * only between onResume and onPause. PDF highlights come from the static field set by newInstance,
 * while other book types load theirs from the database.
 */
package com.valnotra.android.reader.book.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.UpdateBookmarksHighlightsCountsEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.ArrayList;

public class RightFragmentPhone extends Fragment {

	MainReaderActivity activity = null;

	private ValnoTraDBHelper dbHelper;
	/**
	 * Shared by every instance of this fragment: each newInstance call overwrites it, and
	 * updateCounts reads it only when the book is a PDF.
	 */
	private static CustomHighlights _highlights;

	/**
	 * The returned fragment has no arguments bundle, so the highlights survive only in the static
	 * field.
	 */
	public static RightFragmentPhone newInstance(CustomHighlights highlights) {

		RightFragmentPhone f = new RightFragmentPhone();
		_highlights = highlights;

		return f;

	}

	View thisView;
	private static final String TAG = RightFragmentPhone.class.getSimpleName();

	private TextView tvBookmark;
	private TextView tvComment;

	/**
	 * The same object must be passed to both register and unregister on the bus.
	 */
	private Object updateCountsEventListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, the root's layout params from the XML are not applied.
		thisView = inflater.inflate(R.layout.reader_view_readmenu, null);

		activity = (MainReaderActivity) getActivity();

		dbHelper = ValnoTraDBHelper.getInstance();

		layoutBasic = (RelativeLayout) thisView.findViewById(R.id.layoutBasic);

		updateCountsEventListener = new Object() {
			@Subscribe
			public void onUpdateCountsEvent(UpdateBookmarksHighlightsCountsEvent event) {
				updateCounts();
			}
		};

		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		final Button btnExit = (Button) thisView.findViewById(R.id.finish_reading_button);
		btnExit.setOnTouchListener(CustomButtonTouchListener.getInstance());
		// Closes the child fragment first, then calls back twice on the activity.
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.closeChildFragment();

				activity.onBackPressed();

				activity.onBackPressed();

			}
		});

		final TextView tvTitle = (TextView) thisView.findViewById(R.id.tvTitle);
		tvTitle.setText(ValnotraUtils.getStringClone(activity.getBookTitle()));

		final TextView tvAuthor = (TextView) thisView.findViewById(R.id.tvAuthor);
		tvAuthor.setText(ValnotraUtils.getStringClone(activity.getBookAuthor()));

		final TextView tvTimeStamp = (TextView) thisView.findViewById(R.id.tvTimeStamp);

		// Stays 0, shown as a zero reading time, when the book is neither EPUB nor PDF.
		int readTime = 0;
		if (activity.isEpub()) {
			readTime = (int) ((EpubReaderActivity) activity).getTotalReadTime();
		} else if (activity.isPDF()) {
			readTime = (int) ((PdfReaderActivity) activity).getTotalReadTime();
		}

		tvTimeStamp.setText(ValnotraUtils.getReadingTimeStringFromSeconds(readTime));

		tvBookmark = (TextView) thisView.findViewById(R.id.tvBookmark);
		tvComment = (TextView) thisView.findViewById(R.id.tvComment);

		// Runs only after tvBookmark and tvComment are found, because updateCounts writes to both.
		updateCounts();

	}

	/**
	 * One timer serves both list entries, so a tap on either one blocks the other until the
	 * interval elapses.
	 */
	private AsynchronousOperationDelayTimer mAsyncTimer = new AsynchronousOperationDelayTimer();

	/**
	 * Each call queries the bookmarks again and re-attaches both click listeners, so the lists
	 * they open are always the ones loaded by the latest call.
	 */
	public void updateCounts() {
		final ArrayList bookmarks = dbHelper.fetchAllBookmarksSortedForBook(
				activity.getBookNumber(), Constants.BOOK_TYPE_GENERIC.fromBookType(activity.getBookType()));

		tvBookmark.setText("" + bookmarks.size());

		// Declared final so the comment click listener can capture the list chosen here.
		final CustomHighlights highlights;
		// PDF highlights are handed in through newInstance.
		if (activity.isPDF())
			highlights = _highlights;
		else
			// Other book types load their highlights from the database.
			highlights = dbHelper.fetchAllHighlightsForBook(activity.getBookNumber(), activity.isPDF());
		tvComment.setText("" + highlights.size());

		final RelativeLayout layoutBookmark = (RelativeLayout) thisView.findViewById(R.id.layoutBookmark);
		layoutBookmark.setOnTouchListener(CustomButtonTouchListener.getInstance());
		layoutBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Prevents button press spam.
				if (mAsyncTimer.isIntervalElapsed()) {

					BookmarkFragmentPhone bookmarksFrag = BookmarkFragmentPhone.newInstance(bookmarks,
							RightFragmentPhone.this);

					// Added over the book content rather than replacing it, and the back stack
					// entry lets a back press remove the list again.
					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.book_content, bookmarksFrag, "bookmarkslist")
							.addToBackStack("bookmarkslist").commit();

					activity.showReaderHeaderBar(401);
					activity.setReaderExtraBarTitle(104);
				}
			}
		});
		final RelativeLayout layoutComment = (RelativeLayout) thisView.findViewById(R.id.layoutComment);
		layoutComment.setOnTouchListener(CustomButtonTouchListener.getInstance());
		layoutComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Prevents button press spam.
				if (mAsyncTimer.isIntervalElapsed()) {

					CommentFragmentPhone fragment = CommentFragmentPhone.newInstance(highlights,
							RightFragmentPhone.this);

					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.book_content, fragment, "commentslist")
							.addToBackStack("commentslist").commit();

					activity.showReaderHeaderBar(401);
					activity.setReaderExtraBarTitle(105);
				}

			}
		});

	}

	public RelativeLayout layoutBasic = null;

	@Override
	public void onResume() {
		super.onResume();

		// From here until onPause, each UpdateBookmarksHighlightsCountsEvent refreshes both
		// counts.
		BusProvider.getInstance().register(updateCountsEventListener);
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			BusProvider.getInstance().unregister(updateCountsEventListener);
		} catch (IllegalArgumentException ex) {
			ex.getMessage();
		}
	}

}
