/*
 * Phone version of the comment list, built as a support Fragment. newInstance stores the
 * highlights and the right panel in static fields, and onActivityCreated copies them into the
 * instance, so newInstance must run before the fragment reaches that stage. A tap waits 200 ms,
 * closes child fragments, adjusts the header bar and navigates by book type. A long press reveals
 * one delete button, which updates the viewer, the list and the database. The back key makes the
 * right panel update its counts, and the static fields are cleared in onDestroy only when the
 * activity is finishing.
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
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.Highlight;

public class CommentFragmentPhone extends Fragment {
    View thisView;
    MainReaderActivity activity;
    CustomHighlights highlights;
    private ValnoTraDBHelper dbHelper;
    private ListView mListView = null;
    private MyListAdapter adapter = null;
    int m_nIndexDel = -1;
    private RightFragmentPhone rightFragment;
    /**
     * These statics carry the arguments from newInstance to onActivityCreated. Every instance
     * shares them, so a later newInstance call overwrites the values any not-yet-created instance
     * will read.
     */
    private static CustomHighlights _paramhighlights;
    private static RightFragmentPhone _rightFragment;

    /**
     * Only the statics are set here. The returned fragment holds no arguments until
     * onActivityCreated copies them.
     */
    public static CommentFragmentPhone newInstance(CustomHighlights _paramhighlights,  RightFragmentPhone _righfragment) {
        CommentFragmentPhone f = new CommentFragmentPhone();
        //Setup parameters
        CommentFragmentPhone._paramhighlights = _paramhighlights;
        _rightFragment = _righfragment;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters of the XML root are not applied to the
        // returned view.
        thisView = inflater.inflate(R.layout.reader_view_bookmark, null);
        // The hosting activity must be a MainReaderActivity or this cast throws.
        activity = (MainReaderActivity) getActivity();
        dbHelper = ValnoTraDBHelper.getInstance();
        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // highlights is the same list object passed to newInstance. Deletions below remove entries
        // from it directly.
        highlights = _paramhighlights;
        rightFragment = _rightFragment;

        mListView = (ListView) thisView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The item is captured at tap time so the delayed runnable keeps it even if the
                // list changes meanwhile.
                final CustomHighlight targetHighlight = highlights.get(position);

                // Delay 200 milliseconds then close the right menu
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        // The runnable first makes two closeChildFragment calls, then shows and
                        // hides the header bar, and only then navigates.
                        activity.closeChildFragment();

                        activity.closeChildFragment();

                        activity.showReaderHeaderBar(400);

                        activity.hideHeaderBarForReader();

                        // If current book is EPUB => GOTO page by highlight
                        if (activity.isReflowableEpub()) {
                            // Reflowable books show their pages and move to position 0 before
                            // going to the highlight. Fixed books go straight to it, and PDFs use
                            // pageIndex.
                            Highlight h = targetHighlight.toHighlight();
                            ((EpubReflowableLayoutReaderActivity) activity).rv.showPages();
                            ((EpubReflowableLayoutReaderActivity) activity).rv.gotoPageByPagePositionInBook(0);
                            ((EpubReflowableLayoutReaderActivity) activity).rv.gotoPageByHighlight(h);
                        } else if (activity.isFixedEpub()) {
                            Highlight h = targetHighlight.toHighlight();
                            ((EpubFixedLayoutReaderActivity) activity).fv.gotoPageByHighlight(h);
                        } else if (activity.isPDF()) {
                            ((PdfReaderActivity) activity).pdfFragment.pdfReader.PDFGotoPage(targetHighlight.pageIndex);
                        }
                    }
                }, 200);
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int index, long arg3) {
                // The row index is recorded and the rows are redrawn so only this one shows its
                // delete button. Returning false does not consume the long press.
                m_nIndexDel = index;
                refreshList();
                return false;
            }
        });

        // Handle back button
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only ACTION_DOWN triggers the update, so one press updates the counts once
                    // rather than again on key up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        rightFragment.updateCounts();
                    }
                }
                // Returning false leaves the back key unconsumed, so normal back handling still
                // runs after the counts update.
                return false;
            }
        });

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the activity is not finishing, the statics are kept, so a fragment recreated later
        // still finds them in onActivityCreated.
        if (getActivity() != null && getActivity().isFinishing()) {
            _paramhighlights = null;
            _rightFragment = null;
        }
    }

    private void refreshList() {
        // The adapter is built on the first call. Afterwards a change notification is enough,
        // because the adapter reads highlights live.
        if (adapter == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            adapter = new MyListAdapter(activity, inflater);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public class MyListAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public MyListAdapter(Context cont, LayoutInflater inflater) {
            super(cont, 0);
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // highlights must already be copied in onActivityCreated, or this throws
            // NullPointerException.
            return highlights.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            // A recycled row keeps its old tag and listener, which are replaced below on every
            // bind.
            if (convertView == null) {
                view = inflater.inflate(R.layout.reader_list_item_comments, parent, false);
            } else
                view = convertView;

            TextView tvPage = (TextView) view.findViewById(R.id.tvPage);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            TextView tvComment = (TextView) view.findViewById(R.id.tvComment);

            final Button btnDelete = (Button) view.findViewById(R.id.btnDelete);

            final CustomHighlight highlight = highlights.get(position);

            // The label is the chapter title for reflowable books and a 1-based page otherwise.
            // For example, pageIndex 4 shows Page 5.
            if (activity.isReflowableEpub()) {
                tvPage.setText(((EpubReflowableLayoutReaderActivity) activity).getChapterTitle(highlight.chapterIndex));
            } else if (activity.isFixedEpub()) {
                tvPage.setText("Page " + (highlight.chapterIndex + 1));
            } else if (activity.isPDF()) {
                tvPage.setText("Page " + (highlight.pageIndex + 1));
            }

            String zuluDate = ValnotraUtils.parseDateToZulu(highlight.datetime);
            tvDate.setText(ValnotraUtils.getFullTimeAgo(zuluDate));
            tvComment.setText(highlight.text + "");

            // The tag records the bound position, which the delete handler uses as the index to
            // remove.
            btnDelete.setTag(new Integer(position));

            btnDelete.setOnTouchListener(CustomButtonTouchListener.getInstance());
            btnDelete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {

                    if (activity.isReflowableEpub()) {

                        ((EpubReflowableLayoutReaderActivity) activity).rv.deleteHighlight(highlight);
                    } else if (activity.isFixedEpub()) {

                        ((EpubFixedLayoutReaderActivity) activity).fv.deleteHighlight(highlight);
                    } else if (activity.isPDF()) {

                        ((PdfReaderActivity) activity).pdfFragment.removeHighlight(highlight);
                    }

                    // PDF entries stay in highlights here. For other books the element at the
                    // tagged position is removed before the refresh.
                    if (activity.isPDF() == false) {
                        int tagPos = (Integer) btnDelete.getTag();
                        highlights.remove(tagPos);
                    }

                    // Clearing the index makes the refresh hide every delete button.
                    m_nIndexDel = -1;
                    refreshList();

                    // The database code is found from the highlight's fields by book type, then
                    // used to mark that stored highlight deleted.
                    if (activity.isReflowableEpub()) highlight.colID = dbHelper.getEpubHighlightCode(highlight);
                    else if (activity.isFixedEpub()) highlight.colID = dbHelper.getEpubHighlightCode(highlight);
                    else if (activity.isPDF()) highlight.colID = dbHelper.getPdfHighlightCode(highlight);

                    dbHelper.markHighlightAsDeletedByCode(highlight.colID);

                    // The activity is notified only after the database row is marked.
                    activity.deleteReaderHighlight(highlight);
                }
            });

            // A row shows its delete button only when its position equals m_nIndexDel.
            if (position == m_nIndexDel)
                btnDelete.setVisibility(View.VISIBLE);
            else
                btnDelete.setVisibility(View.GONE);

            return view;
        }
    }


}
