/*
 * Shows a book's bookmarks as a list in the reader's right-side panel and lets the user jump to
 * one or delete it. The view inflates its layout when it is constructed. initValue must then be
 * called with the bookmark list and the owning RightFragment, because it wires the listeners and
 * builds the adapter. The adapter reads the same list object the caller passed in, so deletions
 * here also change the caller's list. A long press stores a row position in m_nIndexDel, and only
 * that row shows its delete button; deleting removes the entry, refreshes the list, then removes
 * the stored bookmark through the database helper and the activity.
 */
package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.PageInformation;

import java.util.ArrayList;

public class BookmarkFragment extends BaseView {
    
private ListView mListView = null;
    MainReaderActivity activity;
    /**
     * The list the adapter displays; it is the caller's list itself, not a copy, and it must be
     * set by initValue before refreshList runs, since getCount reads its size.
     */
    ArrayList<PageInformation> arrPageInfos;
    View thisView;
    private ValnoTraDBHelper dbHelper;

    private MyListAdapter adapter = null;
    /**
     * Row position whose delete button is visible; -1 means no row shows it, because no list
     * position equals -1.
     */
    int m_nIndexDel = -1;
    
    public BookmarkFragment(Context context)  {
        super(context);
        initView(context);
    }
    
    public BookmarkFragment(Context context, AttributeSet attrs)  {
        super(context, attrs);
        initView(context);
    }
    
    public BookmarkFragment(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs);
        initView(context);
    }    
    
    private void initView(Context context) {
        thisView = inflate(context, R.layout.reader_view_bookmark, this);
        // The cast throws ClassCastException unless the hosting context is a MainReaderActivity,
        // which the item and delete handlers use for navigation and book-type checks.
        this.activity = (MainReaderActivity) context;
        this.dbHelper = ValnoTraDBHelper.getInstance();
    }
    public void initValue(ArrayList<PageInformation> arrPis, final RightFragment rightFragment) {
        this.arrPageInfos = arrPis;

        TextView tvTitle = (TextView) thisView.findViewById(R.id.tvTitle);
        
        Context context = getContext(); 
        ValnotraUtils.getActivity(context);
        tvTitle.setText("Bookmarks");
        
        Button navBack = (Button) thisView.findViewById(R.id.navBack);
        navBack.setOnTouchListener(CustomButtonTouchListener.getInstance()); 
        navBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Back hands control to the parent panel: it hides this view, then has the panel
                // update its counts.
                rightFragment.hideBookmarksView();
                rightFragment.updateCounts();
            }
        });
        
        
        mListView = (ListView) thisView.findViewById(R.id.listview);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is read at click time, so the delayed task jumps to the bookmark that
                // was tapped even if the list changes during the wait.
                final PageInformation pi = arrPageInfos.get(position);
                Handler handler = new Handler();
                // Navigation runs 200 ms later on this thread's handler; the task toggles the
                // right menu and hides the header bar before it jumps.
                handler.postDelayed(new Runnable() {
                    public void run() {
                         activity.toggleRightMenu();
                        activity.hideHeaderBarForReader();
                        
                        // Each book type jumps by a different position: fixed-layout EPUB and PDF
                        // use pageIndex, while reflowable EPUB first shows its pages and then uses
                        // pagePositionInBook. Each cast matches the subclass chosen by the type
                        // check just before it.
                        if (activity.isEpub()) {
                            if (activity.isFixedEpub()) {
                                EpubFixedLayoutReaderActivity act = (EpubFixedLayoutReaderActivity) activity;
                                act.fv.gotoPage(pi.pageIndex);
                            } else if (activity.isReflowableEpub()) {
                                EpubReflowableLayoutReaderActivity act = (EpubReflowableLayoutReaderActivity) activity;
                                act.rv.showPages();
                                act.rv.gotoPageByPagePositionInBook(pi.pagePositionInBook);
                            } 
                        } else if (activity.isPDF()) {
                            PdfReaderActivity act = (PdfReaderActivity) activity;
                            MainPdfFragment mpf = act.pdfFragment;
                           mpf.pdfReader.PDFGotoPage(pi.pageIndex);
                        }
                     }
                  }, 200);
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only selects which row shows its delete button; returning false
                // leaves the event unconsumed.
                m_nIndexDel = position;
                refreshList();
                return false;
            }
        }); 

        refreshList();
    }
    
    private void refreshList() {
        // The adapter is created and bound once; later calls only notify it, and it then re-reads
        // arrPageInfos for its count and rows.
        if (adapter == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(activity); 
            adapter = new MyListAdapter(activity, mLayoutInflater);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Its contents come from arrPageInfos rather than the ArrayAdapter's own item list, which
     * stays empty; the resource id 0 passed to super is unused because getView inflates its own
     * row layout.
     */
    public class MyListAdapter extends ArrayAdapter<String> {
                
        private LayoutInflater inflater;
        
        public MyListAdapter(Context context, LayoutInflater inflater) {
            super(context, 0);
            this.inflater = inflater; 
        }
        
        @Override
        public int getCount() {
            return arrPageInfos.size();
        }
         
        @Override
        public View getView(int position, View theRow, ViewGroup parent) {
            // Rows are recycled, so the labels, tag and delete listener are set again on every
            // bind.
            if (theRow == null) {
                theRow = inflater.inflate(R.layout.reader_list_item_bookmark, parent, false);
            } 
            
            TextView tvPage = (TextView) theRow.findViewById(R.id.tvPage);
            TextView tvDate = (TextView) theRow.findViewById(R.id.tvDate);
            final Button btnDelete = (Button) theRow.findViewById(R.id.btnDelete);
            final PageInformation pi = arrPageInfos.get(position);
            // Reflowable EPUB rows show the chapter title; PDF and fixed-layout rows show a
            // one-based page label, so pageIndex 0 displays as "Page 1".
            if (activity.isReflowableEpub()) {
                EpubReflowableLayoutReaderActivity act = (EpubReflowableLayoutReaderActivity) activity;
                String chapterName = act.getChapterTitle(pi.chapterIndex);

                tvPage.setText(ValnotraUtils.getStringClone(chapterName));
                tvDate.setText(ValnotraUtils.getFullTimeAgo(pi.datetime, "yyyy-MM-dd HH:mm:ss"));
            }
            if (activity.isPDF() || activity.isFixedEpub()) {
                tvPage.setText("Page " + (pi.pageIndex + 1));
                tvDate.setText(ValnotraUtils.getFullTimeAgo(pi.datetime, "yyyy-MM-dd HH:mm:ss"));
                
            }
            
            // The tag carries the position this row was last bound to, and the click handler reads
            // it back.
            btnDelete.setTag(position);
            btnDelete.setOnTouchListener(CustomButtonTouchListener.getInstance()); 
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) btnDelete.getTag();
                    
                    // The entry leaves the list before the database update, and m_nIndexDel
                    // returns to -1, so the refreshed list shows no delete button.
                    arrPageInfos.remove(index.intValue());

                    m_nIndexDel = -1;
                    refreshList();

                    if (activity.isFixedEpub()  || activity.isPDF()) {
                        // Only entries that the helper reports as bookmarked are toggled; the int
                        // the toggle returns and the entry then go to deleteReaderBookmark.
                        // Fixed-layout EPUB uses the PDF helper methods here.
                        if (dbHelper.isBookmarkedPDF(pi)) {
                            int localUserBookmarkTid = dbHelper.toggleBookmarkPDF(pi);
                            activity.deleteReaderBookmark(localUserBookmarkTid, pi);
                        }
                    } else if (activity.isReflowableEpub()) {
                        if (dbHelper.isBookmarked(pi)) { 
                            int localUserBookmarkTid = dbHelper.toggleBookmark(pi);
                            activity.deleteReaderBookmark(localUserBookmarkTid, pi);
                            }
                        }
                     }
            });
            
            // Visibility is set on every bind because a recycled row may still hold the previous
            // state.
            if (position == m_nIndexDel) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }

            return theRow;
        }
    }
}
