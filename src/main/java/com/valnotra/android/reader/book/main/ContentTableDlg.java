/*
 * Shows a book's table of contents in a dialog and jumps the reader to the row the user taps.
 * onCreateDialog builds the dialog and flattens the contents into arrPoints. For EPUB these are
 * the navigation points of the fixed or reflowable view; for PDF they are the document's outline
 * tree, walked by fillPDFOutline. MyListAdapter draws rows from that same list. The click handler
 * looks up rows by the same position, so list positions and arrPoints indices must stay in step.
 */
package com.valnotra.android.reader.book.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubFixedLayoutReaderActivity;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;
import com.valnotra.android.reader.book.pdf.MainPdfFragment;
import com.crashlytics.android.Crashlytics;
import com.radaee.pdf.Document;
import com.skytree.epub.NavPoint;
import com.skytree.epub.NavPoints;

import java.util.ArrayList;

public class ContentTableDlg extends DialogFragment {
	private static final String TAG = ContentTableDlg.class.getSimpleName();

	private ListView mListView = null;
	private MyListAdapter adapter = null;
	/**
	 * Rows in display order, shared by the click handler and the adapter; it is only appended to,
	 * in onCreateDialog.
	 */
	ArrayList<ContentItem> arrPoints = new ArrayList<ContentItem>();
	
	private MainReaderActivity activity;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The later casts to EpubFixedLayoutReaderActivity, EpubReflowableLayoutReaderActivity or
		// PdfReaderActivity depend on isEpub, isFixedEpub and isPDF matching the host's real
		// class.
		activity = (MainReaderActivity)(getActivity());
		
		Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reader_view_contenttable);
		// A transparent window background leaves only the backgrounds drawn by the inflated layout
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button btnClose = (Button)dialog.findViewById(R.id.navClose);

		btnClose.setOnTouchListener(CustomButtonTouchListener.getInstance());

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                dismiss();
			}
		});
		
		mListView = (ListView)dialog.findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
                // The row is read now, at click time, and captured for the delayed Runnable.
                final ContentItem item = arrPoints.get(position);
                // The Handler is created on the thread running the click callback, so the Runnable
                // runs there about 200 ms later. It closes the dialog first and then moves the
                // reader.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // Each row holds either a NavPoint or an outline entry. The null checks,
                        // together with the book-type flags, pick the branch. A row that matches
                        // neither branch only closes the dialog.
                        if (item.navPoint != null && activity.isEpub()) {
                            if (activity.isFixedEpub()) {
                                ((EpubFixedLayoutReaderActivity) activity).fv.gotoPageByNavPoint(item.navPoint);
                            } else {
                                ((EpubReflowableLayoutReaderActivity) activity).rv.showPages();
                                ((EpubReflowableLayoutReaderActivity) activity).rv.gotoPageByNavPoint(item.navPoint);
                            }
                        } else if (item.outlineItem != null && activity.isPDF()) {
                            MainPdfFragment fragment = ((PdfReaderActivity) activity).pdfFragment;
                            // The outline entry's GetDest value is passed straight to PDFGotoPage
                            // as the target page.
                            int dest = item.outlineItem.GetDest();
                            fragment.pdfReader.PDFGotoPage(dest);
                        }
                    }
                }, 200);
			}
		});
		
		try {
			NavPoints navPoints = null;
			
	    	// Only one source is read. An EPUB that is neither fixed nor reflowable leaves
	    	// navPoints null, so no rows are added. A PDF without a loaded document also adds
	    	// none.
	    	if (activity.isEpub()) {
	    		if (activity.isFixedEpub()) {
		        	navPoints = ((EpubFixedLayoutReaderActivity) activity).fv.getNavPoints();
		        }
		        else if (activity.isReflowableEpub()) {
		        	navPoints = ((EpubReflowableLayoutReaderActivity)activity).rv.getNavPoints();
		        }
		        if (navPoints != null) {
		        	for (int i = 0; i < navPoints.getSize(); i++) {
		        		NavPoint mPoint = navPoints.getNavPoint(i);
		        		arrPoints.add(new ContentItem(mPoint));
					}
		        }
	    	} else if (activity.isPDF()) {
	    		MainPdfFragment fragment = ((PdfReaderActivity) activity).pdfFragment;
	    		if (fragment.pdfDocument != null) {
	    			Document.Outline root = fragment.pdfDocument.GetOutlines();
	    			fillPDFOutline(root, arrPoints, 0);
	    		}
	    	}
		} catch (Exception e) {
			// Any exception while collecting rows is logged to Crashlytics, and the dialog is
			// still returned with whatever rows were added before the failure. The inner catch
			// stops an error during reporting from escaping onCreateDialog.
			try {
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(e);
				
				e.getMessage();
			} catch (Throwable th) {
				th.getMessage();
			}
		}
		
		// The first build creates the adapter and attaches it. If an adapter already exists, it is
		// told its data changed.
		if (adapter == null) {
			LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(activity);
			adapter = new MyListAdapter(activity, mInflater);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

        return dialog;
    }

    /**
     * Depth-first walk: each entry is added, then all of its children one level deeper, then its
     * next sibling. Example: A with child A1, followed by sibling B, gives A(0), A1(1), B(0). A
     * null root adds nothing.
     */
    private void fillPDFOutline(Document.Outline root, ArrayList<ContentItem> items, int level) {
        if (root == null) return;

        Document.Outline item = root;
        while (item != null) {
            items.add(new ContentItem(item, level));

            Document.Outline child = item.GetChild();
            fillPDFOutline(child, items, level + 1);

            item = item.GetNext();
        }
    }

	/**
	 * One table-of-contents row: exactly one of navPoint or outlineItem is set, and level is its
	 * indent depth.
	 */
	class ContentItem {
		NavPoint navPoint = null;
		Document.Outline outlineItem = null;
        public int level = 0;

		public ContentItem (Document.Outline outline, int level) {
			this.outlineItem = outline;
			this.level = level;
		}

        public ContentItem (NavPoint point) {
            this.navPoint = point;
            this.outlineItem = null;
            // The EPUB row's indent comes from the navigation point's own depth.
            this.level = point.depth;
        }
	}
	
	/**
	 * Extends ArrayAdapter<String>, but its own list is never filled. The row count and the
	 * contents both come from arrPoints through the overrides below.
	 */
	public class MyListAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;

		public MyListAdapter(Context context, LayoutInflater inflater) {
			super(context, 0);
			
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return arrPoints.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reader_list_item_content, parent, false);
			}
			
			TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			
			ContentItem item = arrPoints.get(position);
            NavPoint navPoint = item.navPoint;
            Document.Outline outline = item.outlineItem;

			int level = item.level;
            // Indent is three spaces per level, capped at level 8. Level 2 gives 6 spaces; level
            // 11 is treated as 8 and gives 24.
            if (level > 8) level = 8;

            String levelString = "";
            for (int i = 0; i < level; i++) {
                levelString += "   ";
            }

            // Rows whose navPoint and outline are both null keep whatever text the recycled view
            // already had.
            if(navPoint != null) {
                tvContent.setText(levelString + navPoint.text);
            } else if(outline != null) {
                tvContent.setText(levelString + outline.GetTitle());
            }

			return convertView;
		}
	}
}
