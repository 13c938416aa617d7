/*
 * A side panel view that lists book search results for its reader activity and moves the reader to
 * a tapped match. refreshList copies each batch into m_arrSearch, and MyListAdapter draws its rows
 * from that same list. Scrolling to the end asks the reflowable or fixed EPUB view for more
 * matches, which return through another refreshList call. Tapping a row waits briefly, sends the
 * chosen result to the matching EPUB view, then logs an analytics event.
 */
package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubFixedLayoutReaderActivity;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;
import com.valnotra.android.reader.book.customcontrol.XListView;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skytree.epub.SearchResult;

import java.util.ArrayList;

public class LeftFragment extends BaseView {

    private MainReaderActivity activity;
    private View thisView;
    private LinearLayout mLeftFragmentContainer;

    private XListView mListView = null;
    private MyListAdapter adapter = null;

    /**
     * This list is owned by the view. refreshList clears and refills it rather than replacing it,
     * so the adapter and the click handlers always read the same object.
     */
    private ArrayList<CustomSearchResult> m_arrSearch = new ArrayList<CustomSearchResult>();
    /**
     * Holds the last non-empty search text. Each row wraps literal occurrences of it in bold tags.
     */
    private String searchedSample = "";
    private boolean bFinished = true;

    public LeftFragment(Context context) {
        super(context);

        initView(context);
    }

    public LeftFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public LeftFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {

        thisView = View.inflate(context, R.layout.reader_view_search_result, this);
        // The hosting context must be a MainReaderActivity, or this cast fails while the view is
        // built.
        activity = (MainReaderActivity)context;

        Button navClose = (Button) thisView.findViewById(R.id.navClose);
        if (navClose != null) {
            navClose.setOnTouchListener(CustomButtonTouchListener.getInstance());
            navClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.toggleLeftMenu();
                }
            });
        }

        mLeftFragmentContainer = (LinearLayout) thisView.findViewById(R.id.left_fragment_container);
        if (mLeftFragmentContainer != null) {
            // Returning true consumes every touch on the panel background, so taps on empty space
            // never reach the reader underneath.
            mLeftFragmentContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // init list view
        mListView = (XListView) thisView.findViewById(R.id.xlistview);
        // Only load-more is offered, and onRefresh is left empty. refreshList later turns
        // load-more off once a batch reports the search finished.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

        mListView.setXListViewListener(new XListView.IXListViewListener(){

            @Override
            public void onLoadMore() {
                // Only EPUB books ask for more results here. For any other book type, scrolling to
                // the end does nothing.
                if (activity.isReflowableEpub()) {
                    ((EpubReflowableLayoutReaderActivity)activity).rv.searchMore();
                } else if (activity.isFixedEpub()) {
                    ((EpubFixedLayoutReaderActivity)activity).fv.searchMore();
                }
            }

            @Override
            public void onRefresh() {
            }
        });



        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing, so position 1 selects
                // m_arrSearch element 0. The target is fixed at tap time.
                final CustomSearchResult targetSr = (CustomSearchResult) m_arrSearch.get(position - 1);

                Handler delayHandler = new Handler();
                // Navigation runs 200 ms after the tap. m_arrSearch is read again when the
                // runnable runs, so results refreshed during the delay are the ones passed along.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isReflowableEpub()) {
                            // get search results
                            ((EpubReflowableLayoutReaderActivity)activity).rv.showPages();
                            // The reflowable view receives every stored EPUB result along with the
                            // target. The fixed-layout call below gets only the target.
                            ArrayList<SearchResult> arrSearchConverted = new ArrayList<SearchResult>();

                            for (int i=0; i<m_arrSearch.size(); i++) {
                                arrSearchConverted.add(m_arrSearch.get(i)._searchResultEpub);
                            }

                            ((EpubReflowableLayoutReaderActivity)activity).rv.gotoPageBySearchResult(targetSr._searchResultEpub, arrSearchConverted, Color.GREEN);

                        } else if (activity.isFixedEpub()) {
                            ((EpubFixedLayoutReaderActivity)activity).fv.gotoPageBySearchResult(targetSr._searchResultEpub, Color.GREEN);
                        }
                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(activity).logEvent("reader_search_select_result", bundle);
                    }
                }, 200);
            }
        });

    }

    // 초기 검색 이외에 추가 검색 결과 더해질 때도 해당 함수로 리프레쉬 해야 한다.
    public void refreshList(ArrayList<CustomSearchResult> arrSearch, boolean bFinished, String searchText) {
        // Set variables ////////////////
        if (searchText != null && searchText.length() > 0)
            this.searchedSample = searchText;
        ////////////////////////////////////

        m_arrSearch.clear();
        if (arrSearch != null)
            m_arrSearch.addAll(arrSearch);

        // The adapter is created and attached on the first call only. Later calls just notify it,
        // because it reads m_arrSearch directly.
        if (adapter == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            adapter = new MyListAdapter(activity, inflater);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Example: a batch with bFinished false keeps load-more on, so reaching the end calls
        // searchMore again. The final batch, passed as true, turns it off.
        if (bFinished) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    /**
     * getCount and getView are overridden to read the outer m_arrSearch. The base ArrayAdapter
     * storage stays empty, and the row count follows that list.
     */
    public class MyListAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public MyListAdapter(Context context, LayoutInflater i) {
            super(context, 0);
            inflater = i;
        }
        @Override
        public int getCount() {
            return m_arrSearch.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // reuse views
            if (rowView == null) {
                int resourceId = R.layout.reader_list_item_search;
                rowView = inflater.inflate(resourceId, parent, false);
            }

            TextView tvPage = (TextView) rowView.findViewById(R.id.tvPage);
            TextView tvSearch = (TextView) rowView.findViewById(R.id.tvSearch);

            CustomSearchResult sr = (CustomSearchResult) m_arrSearch.get(position);

            if (sr._searchResultEpub != null) {
                if (activity.isFixedEpub()) {
                    SearchResult searchResult = sr._searchResultEpub;
                    // The zero-based chapterIndex is shown as a one-based page, so chapterIndex 4
                    // reads "Page 5".
                    tvPage.setText("Page " + String.valueOf(searchResult.chapterIndex+1));
                } else if (activity.isReflowableEpub()) {
                    String dirtyTitle = ((EpubReflowableLayoutReaderActivity)activity).getChapterTitle(sr._searchResultEpub.chapterIndex);
                    String cleanTitle = ValnotraUtils.getStringClone(dirtyTitle);
                    tvPage.setText(cleanTitle);
                }

                // the search text is matched literally, not as a regular expression
                String sr_real = sr._searchResultEpub.text.replace(
                        searchedSample,
                        "<b>" + searchedSample + "</b>");
                // Example: text "a cat sat" with searchedSample "cat" becomes "a <b>cat</b> sat",
                // which renders the match in bold. The match is case-sensitive, so "Cat" stays
                // plain.
                tvSearch.setText(Html.fromHtml(sr_real));
            }

            // This check comes after the EPUB branch. A PDF result sets the page label and clears
            // the snippet, overriding anything written above.
            if (sr._searchResultPdf != null) {
                tvPage.setText("Page " + sr._searchResultPdf.page);
                tvSearch.setText(null);
            }

            return rowView;

        }

    }

}
