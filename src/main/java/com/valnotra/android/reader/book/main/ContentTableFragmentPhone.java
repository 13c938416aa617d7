/*
 * Shows the book's table of contents as an embedded fragment rather than a dialog, and tapping a
 * row closes it through the host activity and moves the reader. onCreateView only inflates the
 * layout. onActivityCreated then wires the list, fills arrPoints from the EPUB navigation points
 * or the PDF outline, and attaches MyListAdapter. The adapter and the click handler both index
 * arrPoints by list position.
 */
package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubFixedLayoutReaderActivity;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.book.pdf.MainPdfFragment;
import com.crashlytics.android.Crashlytics;
import com.radaee.pdf.Document;
import com.skytree.epub.NavPoint;
import com.skytree.epub.NavPoints;

import java.util.ArrayList;

public class ContentTableFragmentPhone extends Fragment {
	private ListView mListView = null;
	private MyListAdapter adapter = null;
	/**
	 * Only appended to, in onActivityCreated. Row positions in the ListView equal indices here.
	 */
	ArrayList<ContentItem> arrPoints = new ArrayList<ContentItem>();
	
	/**
	 * Set in onActivityCreated, so it is null before that. The host must be a MainReaderActivity.
	 */
	protected MainReaderActivity activity;
	
	private View thisView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// thisView keeps the inflated layout so onActivityCreated can find the list inside it; it
    	// is inflated without a parent.
    	thisView = inflater.inflate(R.layout.reader_view_contenttable, null);	
    	
    	return thisView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	activity = (MainReaderActivity)getActivity();
    	
    	mListView = (ListView)thisView.findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
                // Captured at click time for use in the Runnable below.
                final ContentItem item = arrPoints.get(position);
                Handler handler = new Handler();
                // Runs about 200 ms later on the thread that created the Handler. It first asks
                // the activity to close this child fragment, then navigates.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeChildFragment();
                        // The branch is chosen by which reference the row holds and by the book
                        // type. A row matching neither branch only closes the fragment.
                        if (item.navPoint != null && activity.isEpub()) {
                            if (activity.isFixedEpub()) {
                                ((EpubFixedLayoutReaderActivity) activity).fv.gotoPageByNavPoint(item.navPoint);
                            } else {
                                ((EpubReflowableLayoutReaderActivity) activity).rv.showPages();
                                ((EpubReflowableLayoutReaderActivity) activity).rv.gotoPageByNavPoint(item.navPoint);
                            }
                        } else if (item.outlineItem != null && activity.isPDF()) {
                            MainPdfFragment fragment = ((PdfReaderActivity) activity).pdfFragment;
                            int dest = item.outlineItem.GetDest();
                            // GetDest is used directly as the page passed to PDFGotoPage.
                            fragment.pdfReader.PDFGotoPage(dest);
                        }
                    }
                }, 200);
			}
		});
		
		try {
			NavPoints navPoints = null;
			
	    	// EPUB rows come from the fixed or reflowable view's navigation points. PDF rows come
	    	// from the outline tree of the loaded document. Any other case leaves the list empty.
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
			// Exceptions while filling rows are logged to Crashlytics. Setup then continues with
			// any rows added so far, and a failure inside the reporting itself is swallowed.
			try {
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(e);
				
				e.getMessage();
			} catch (Throwable th) {
				th.getMessage();
			}
		}
		
		// Creates and attaches the adapter on the first run. Later runs only signal that the data
		// changed.
		if (adapter == null) {
			LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(activity);
			adapter = new MyListAdapter(activity, mInflater);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
    }

    /**
     * Adds entries in depth-first order with children one level deeper than their parent. Example:
     * chapter A with subsection A1, then chapter B, yields levels 0, 1, 0.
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
	 * Holds one row: an EPUB navigation point or a PDF outline entry, plus its indent level.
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
            // For EPUB rows, the level is taken from the navigation point's depth.
            this.level = point.depth;
        }
	}
	
	/**
	 * The base ArrayAdapter's own list stays empty; getCount and getView are overridden to read
	 * arrPoints.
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
            // Indent is three spaces per level, at most 8 levels. For example, depth 3 gives 9
            // leading spaces.
            if (level > 8) level = 8;

            String levelString = "";
            for (int i = 0; i < level; i++) {
                levelString += "   ";
            }

            if(navPoint != null) {
                tvContent.setText(levelString + navPoint.text);
            } else if(outline != null) {
                tvContent.setText(levelString + outline.GetTitle());
            }

			return convertView;
		}
	}
}
