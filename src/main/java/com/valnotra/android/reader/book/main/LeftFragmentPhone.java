/*
 * A Fragment form of the search results panel that lists EPUB matches and moves the reader to a
 * tapped one. newInstance stores its arguments in static fields, and onCreateView copies them into
 * the instance and inflates the layout. onActivityCreated then wires the buttons and the list and
 * ends with the first refreshList call, which needs mListView to exist. Later refreshList calls
 * replace the shown results, which MyListAdapter draws from m_arrSearch. On phones, a tapped
 * result also hides the header bar and closes the panel through the host activity; tablets keep it
 * open.
 */
package com.valnotra.android.reader.book.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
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

public class LeftFragmentPhone extends Fragment {

    /**
     * This field points at the fragment itself from onCreateView until close runs. isNull reports
     * whether it is currently cleared.
     */
    private LeftFragmentPhone m_leftFrag = null;
    private MainReaderActivity activity;
    /**
     * These statics hold only the latest newInstance arguments and are shared by every instance.
     * onCreateView reads whatever values are there when it runs, and takes the activity from
     * getActivity() instead, clearing this one.
     */
    private static MainReaderActivity _activity;
    private View thisView;
    private LinearLayout mLeftFragmentContainer;

    private XListView mListView = null;
    private MyListAdapter adapter = null;

    private ArrayList<CustomSearchResult> m_arrSearch = new ArrayList<CustomSearchResult>();
    /**
     * Holds the results given to newInstance. The refreshList call at the end of onActivityCreated
     * shows them.
     */
    private ArrayList<CustomSearchResult> m_arrInit = null;
    private static ArrayList<CustomSearchResult> _searchResults;
    /**
     * Holds the search text taken from newInstance. This refreshList takes no text, so rows bold
     * this value for the fragment's whole life.
     */
    private String searchedSample = "";
    private static String _searchedSample;
    private boolean bFinished = true;
    private static boolean _finished;

    /**
     * Creates a new instance; the arguments are kept in static fields and picked up in onCreateView.
     */
    public static LeftFragmentPhone newInstance(Activity act, ArrayList<CustomSearchResult> srs, boolean finished, String sample) {

        _activity = (MainReaderActivity)act;
        _searchResults = srs;
        _finished = finished;
        _searchedSample = sample;
        LeftFragmentPhone f = new LeftFragmentPhone();

        return f;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is read from getActivity and must be a MainReaderActivity.
        activity = (MainReaderActivity) getActivity();
        _activity = null;
        m_arrInit = _searchResults;
        bFinished = _finished;
        // The static value is read only once here, so a later newInstance call does not change the
        // text this instance highlights.
        searchedSample = new String(_searchedSample);

        thisView = inflater.inflate(R.layout.reader_view_search_result, null);
        // The field is set only after the view exists, so isNull returns true until this point.
        m_leftFrag = this;

        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button navClose = (Button) thisView.findViewById(R.id.navClose);
        if (navClose != null) {
            navClose.setOnTouchListener(CustomButtonTouchListener.getInstance());
            navClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        mLeftFragmentContainer = (LinearLayout) thisView.findViewById(R.id.left_fragment_container);
        if (mLeftFragmentContainer != null) {
            // Consuming every touch keeps taps on the panel background from reaching the reader
            // behind it.
            mLeftFragmentContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        mListView = (XListView) thisView.findViewById(R.id.xlistview);
        mListView.setPullRefreshEnable(false);
        // Load-more starts enabled. The refreshList call at the end of this method then applies
        // the real finished flag.
        mListView.setPullLoadEnable(true);

        mListView.setXListViewListener(new XListView.IXListViewListener(){

            @Override
            public void onLoadMore() {
                // Reaching the end asks the EPUB view for more matches, which come back through
                // refreshList. Other book types do nothing here.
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
                // List position 1 maps to m_arrSearch element 0, and the target is fixed at tap
                // time.
                final CustomSearchResult targetSr = (CustomSearchResult) m_arrSearch.get(position - 1);

                Handler delayHandler = new Handler();
                // The reader moves 200 ms after the tap. m_arrSearch is read again when the
                // runnable runs, so results refreshed during the delay are the ones passed to the
                // reflowable view.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isReflowableEpub()) {
                            // get search results
                            ((EpubReflowableLayoutReaderActivity)activity).rv.showPages();
                            ArrayList<SearchResult> arrSearchConverted = new ArrayList<SearchResult>();

                            for (int i=0; i<m_arrSearch.size(); i++) {
                                arrSearchConverted.add(m_arrSearch.get(i)._searchResultEpub);
                            }

                            ((EpubReflowableLayoutReaderActivity)activity).rv.gotoPageBySearchResult(targetSr._searchResultEpub, arrSearchConverted, Color.GREEN);

                            // finish the fragment if this is a phone.
                            if (!ValnotraUtils.isTablet(getActivity())) {
                                // On phones the header bar is hidden before the panel closes, in
                                // both the reflowable and fixed-layout branches.
                                activity.hideHeaderBar();
                                close();
                            }

                        } else if (activity.isFixedEpub()) {
                            ((EpubFixedLayoutReaderActivity)activity).fv.gotoPageBySearchResult(targetSr._searchResultEpub, Color.GREEN);

                            // finish the fragment if this is a phone.
                            if (!ValnotraUtils.isTablet(getActivity())) {
                                activity.hideHeaderBar();
                                close();
                            }
                        }
                        // The analytics event is logged with an empty bundle, whether or not the
                        // panel closed.
                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(activity).logEvent("reader_search_select_result", bundle);
                    }
                }, 200);
            }
        });

        // This call runs last because refreshList uses mListView and activity, which are assigned
        // above.
        refreshList(m_arrInit, bFinished);
    }

    /**
     * Asks the host activity to close its child fragment and clears m_leftFrag, so isNull reports
     * true afterwards.
     */
    private void close() {
        activity.closeChildFragment();
        m_leftFrag = null;
    }

    /**
     * Replaces the shown results with a copy of arrSearch, or with none if it is null. The adapter
     * is created on the first call and only notified after that. The bFinished parameter decides
     * whether load-more stays on: true turns it off.
     */
    public void refreshList(ArrayList<CustomSearchResult> arrSearch, boolean bFinished) {
        m_arrSearch.clear();
        if (arrSearch != null)
            m_arrSearch.addAll(arrSearch);

        if (adapter == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            adapter = new MyListAdapter(activity, inflater);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (bFinished) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    public boolean isNull() {
        if (m_leftFrag == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method requires m_leftFrag to be set. Callers can check isNull first, since the field
     * is cleared by close and again here.
     */
    public void closeFragment() {
        m_leftFrag.close();
        m_leftFrag = null;
    }

    /**
     * The header bar is hidden whenever the fragment is destroyed, whatever route closed it.
     */
    @Override
    public void onDestroy() {
        ((MainReaderActivity)getActivity()).hideHeaderBar();
        super.onDestroy();
    }

    /**
     * This adapter holds no items of its own. getCount and getView read the outer m_arrSearch, so
     * the row count always matches that list.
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
                    // The zero-based chapterIndex is labelled as a one-based page, so index 2
                    // reads "Page 3".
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
                // Example: snippet "the red door" with searchedSample "red" becomes "the
                // <b>red</b> door" before Html.fromHtml renders it.
                tvSearch.setText(Html.fromHtml(sr_real));
            }

            // A PDF result shows its page number and clears the snippet text. It overrides any
            // EPUB text set above.
            if (sr._searchResultPdf != null) {
                tvPage.setText("Page " + sr._searchResultPdf.page);
                tvSearch.setText(null);
            }

            return rowView;

        }

    }

}
