/*
 * Phone variant of the bookmark list, hosted as a support-library Fragment, that lets the user
 * jump to a bookmark or delete one. The fragment is built with an empty constructor, so
 * newInstance stores the list and the owning RightFragmentPhone in static fields, and
 * onActivityCreated copies them into instance fields. For that reason newInstance must run before
 * the fragment is attached, and a later call replaces what an earlier one stored. onCreateView
 * inflates the layout and fetches the activity and database helper; onActivityCreated then wires
 * the listeners and builds the adapter. Long press, deletion and the adapter work as in
 * BookmarkFragment, and the back key makes the parent update its counts.
 */
package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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

public class BookmarkFragmentPhone extends Fragment {

    /**
     * Static handoff slots written by newInstance; every instance of this class shares them, and
     * onDestroy clears them only when the activity is finishing.
     */
    private  static RightFragmentPhone _rightFragment;
    private static ArrayList<PageInformation> _paramPis;
    private ListView mListView = null;
    MainReaderActivity activity;
    ArrayList<PageInformation> arrPageInfos;
    private  RightFragmentPhone rightFragment;
    View thisView;
    private ValnoTraDBHelper dbHelper;

    private MyListAdapter adapter = null;
    int m_nIndexDel = -1;
    
    
    public static BookmarkFragmentPhone newInstance(ArrayList<PageInformation> arrPis, RightFragmentPhone rf) {
        _paramPis = arrPis;
        _rightFragment = rf;
        BookmarkFragmentPhone fragment = new BookmarkFragmentPhone();
        return fragment;
    }
    
    public BookmarkFragmentPhone() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.reader_view_bookmark, null);
        // The cast throws unless the host activity is a MainReaderActivity; the handlers below use
        // it for navigation and book-type checks.
        this.activity = (MainReaderActivity) getActivity();
        this.dbHelper = ValnoTraDBHelper.getInstance();
        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Copies the static handoff into this instance; if newInstance was never called or the
        // statics were cleared, arrPageInfos is null and the adapter's getCount throws.
        arrPageInfos = _paramPis;
        rightFragment = _rightFragment;
        
        mListView = (ListView) thisView.findViewById(R.id.listview);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is captured now, so the delayed task uses it even if the list
                // changes during the 200 ms wait.
                final PageInformation pi = arrPageInfos.get(position);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                         // The task closes child fragments twice and adjusts the header bar before
                         // it jumps. Unlike BookmarkFragment, any EPUB that is not fixed-layout is
                         // treated as reflowable and cast accordingly.
                         activity.closeChildFragment();

                        activity.closeChildFragment();

                        activity.showReaderHeaderBar(400);

                        activity.hideHeaderBarForReader();
                        
                        // Fixed-layout EPUB and PDF jump by pageIndex; reflowable EPUB shows its
                        // pages and then jumps by pagePositionInBook.
                        if (activity.isEpub()) {
                            if (activity.isFixedEpub()) {
                                EpubFixedLayoutReaderActivity act = (EpubFixedLayoutReaderActivity) activity;
                                act.fv.gotoPage(pi.pageIndex);
                            } else  {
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
                // A long press only chooses the row whose delete button shows; returning false
                // leaves the event unconsumed.
                m_nIndexDel = position;
                refreshList();
                return false;
            }
        }); 
        
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) { 
                if (keyCode == KeyEvent.KEYCODE_BACK  ) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Only the down event of back updates the parent's counts, so one press
                        // triggers one update; returning false lets normal back handling still
                        // run.
                        rightFragment.updateCounts();
                    }
                }
                return false;
            }
        });

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The statics survive a destroy that does not finish the activity, so a rebuilt fragment
        // can read them again in onActivityCreated.
        if (getActivity() != null && getActivity().isFinishing()) {
            _paramPis = null;
            _rightFragment = null;
        }
    }
    
    private void refreshList() {
        // The adapter is created once; later calls only notify it, and it then re-reads
        // arrPageInfos.
        if (adapter == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(activity); 
            adapter = new MyListAdapter(activity, mLayoutInflater);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The count and rows come from arrPageInfos; the ArrayAdapter's own item list stays empty, and
     * resource id 0 is unused because getView inflates its own row.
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
            // Rows are recycled, so the labels, tag and delete listener are reset on every bind.
            if (theRow == null) {
                theRow = inflater.inflate(R.layout.reader_list_item_bookmark, parent, false);
            } 
            
            TextView tvPage = (TextView) theRow.findViewById(R.id.tvPage);
            TextView tvDate = (TextView) theRow.findViewById(R.id.tvDate);
            final Button btnDelete = (Button) theRow.findViewById(R.id.btnDelete);
            final PageInformation pi = arrPageInfos.get(position);
            
            // Reflowable rows show the chapter title; PDF and fixed-layout rows show a one-based
            // label, so pageIndex 4 displays as "Page 5".
            if (activity.isReflowableEpub()) {
                EpubReflowableLayoutReaderActivity act = (EpubReflowableLayoutReaderActivity) activity;
                String chapterName = act.getChapterTitle(pi.chapterIndex);
                
                tvPage.setText(ValnotraUtils.getStringClone(chapterName));
                tvDate.setText(ValnotraUtils.getFullTimeAgo(pi.datetime, "yyyy-MM-dd HH:mm:ss"));
            } else if (activity.isPDF() || activity.isFixedEpub()) {
                tvPage.setText("Page " + (pi.pageIndex + 1));
                tvDate.setText(ValnotraUtils.getFullTimeAgo(pi.datetime, "yyyy-MM-dd HH:mm:ss"));
            } 
            
            // The tag holds the position this row was bound to, and the click handler reads it
            // back.
            btnDelete.setTag(position);
            btnDelete.setOnTouchListener(CustomButtonTouchListener.getInstance()); 
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) btnDelete.getTag();
                    
                    // The entry leaves the list first and m_nIndexDel returns to -1, so the
                    // refresh hides every delete button.
                    arrPageInfos.remove(index.intValue());
                    
                    m_nIndexDel = -1;
                    refreshList();

                    if (activity.isFixedEpub()  || activity.isPDF()) {
                        // Only entries that the helper reports as bookmarked are toggled; the int
                        // the toggle returns and the entry then go to deleteReaderBookmark.
                        // Fixed-layout EPUB uses the PDF helper methods.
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
               }
            );
            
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
