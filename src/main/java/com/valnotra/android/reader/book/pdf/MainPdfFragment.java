/*
 * Shows a PDF document in a PDFReader view inside PdfReaderActivity and connects the reader's
 * callbacks to that activity's page seek bar, bookmark button and two selection menus. onCreate
 * takes the already opened Document from the activity, onCreateView opens it in the reader, and
 * onActivityCreated fills the activity's book fields and then calls setupControls, which needs a
 * non-null document. After that the reader drives the flow: OnPageChanged updates the page
 * indicator, the seek bar and the saved reading position, and OnSelectEnd shows menu box 1. The
 * highlight button turns the selection into a CustomHighlight and shows menu box 2, whose comment,
 * share and remove buttons act on selectedHighlight. The fields currentPage, seekPending,
 * selectedText and selectedHighlight carry state between these callbacks, and the shared settings
 * object is saved on pause and on state save.
 */
package com.valnotra.android.reader.book.pdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity_;
import com.valnotra.android.reader.book.main.AddCommentFragment;
import com.valnotra.android.reader.book.main.BaseReaderFragment;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.network.WebLinkHandler;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.BookfusionPDFVPage;
import com.skytree.epub.PageInformation;

import app.keystore.Initializer;

/**
 * MainPdfFragment is the main content fragment to be hosted by MainReaderActivity. It handles the main content display
 * and interactions, like the opening of the ebook and page navigation.
 */
public class MainPdfFragment extends BaseReaderFragment implements PDFReader.PDFReaderListener {

    private RelativeLayout readerLayout;
    public PDFReader pdfReader;

    /**
     * Zero-based index of the shown page; updatePageIndicator sets it, and the bookmark button,
     * the saved position and OnPageChanged's seek check all read it.
     */
    public int currentPage;
    public String searchText;
    /**
     * Number of seek bar steps per page, computed in setupControls; progress values are divided by
     * it and rounded to get a page index.
     */
    private int seekBarScale;
    public Document pdfDocument;
    public BookshelfResponseEntity book;

    /**
     * Records where pdfDocument came from: 0 when taken from the activity in onCreate, 1 when read
     * back from the reader in onResume; its only use is in the crash report message.
     */
    private int docSource;

    /**
     * Highlights known to this fragment; loadHighlights replaces the list from the database, the
     * highlight button appends to it, and removeHighlight drops entries.
     */
    public CustomHighlights highlights;


    /**
     * Copy of the text from the last OnSelectEnd, used by the highlight and copy buttons.
     */
    private String selectedText;
    /**
     * Highlight that menu box 2 acts on; it is set either by the highlight button or by tapping an
     * existing highlight annotation.
     */
    protected CustomHighlight selectedHighlight;

    /**
     * True after a seek bar drag ends and until the reader reports the target page, so that page
     * events from the scroll in between are ignored.
     */
    private boolean seekPending;
    /**
     * Used to drop annotation taps that arrive before its interval has elapsed.
     */
    private AsynchronousOperationDelayTimer delayTimer;

    public MainPdfFragment() {
        currentPage = 0;
        docSource = 0;
        highlights = new CustomHighlights();
        readerLayout = null;
        seekPending = false;
        pdfReader = null;
        delayTimer = new AsynchronousOperationDelayTimer();
    }

    /**
     * Stores the bookshelf entry under "book"; onActivityCreated checks this key before
     * "book_path".
     */
    public static MainPdfFragment newInstance(BookshelfResponseEntity book) {
        MainPdfFragment fragment = new MainPdfFragment();
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only a file path under "book_path"; onActivityCreated treats such a book as opened
     * from an intent, with bookmarks and comments disabled.
     */
    public static MainPdfFragment newInstanceForPath(String path) {
        MainPdfFragment fragment = new MainPdfFragment();
        Bundle args = new Bundle();
        args.putString("book_path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The document is opened by the activity, so this fragment only takes a reference and
        // opens it later in onCreateView.
        PdfReaderActivity activity = (PdfReaderActivity) getActivity();
        pdfDocument = activity.getPdfDocument();
        docSource = 0;
        Global.Init(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared reader settings, which onCreateView loads into the same static field.
        dbHelper.updateSetting(com.valnotra.android.reader.book.main.Global.setting);
    }

    @Override
    public void onPause() {
        super.onPause();
        dbHelper.updateSetting(com.valnotra.android.reader.book.main.Global.setting);
    }

    /**
     * Hides menu box 2 only when hiding menu box 1 returned false, and clears the reader selection
     * when either call returned true; the caller gets that combined result.
     */
    public final boolean hideMenuBoxes() {
        boolean flag = ((PdfReaderActivity) getActivity()).hideMenuBox1();
        if (!flag && ((PdfReaderActivity) getActivity()).hideMenuBox2()) {
            flag = true;
        }
        if (flag) {
            pdfReader.PDFClearSelection();
        }
        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
                             Bundle bundle) {
        // Inflates the layout, finds the reader view and loads the settings before opening,
        // because applyDisplayMode reads those settings.
        readerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pdf_layout, null);
        pdfReader = (PDFReader) readerLayout.findViewById(R.id.view);
        dbHelper = ((PdfReaderActivity) getActivity()).getDBHelper();
        com.valnotra.android.reader.book.main.Global.setting = dbHelper.loadSetting();
        if (pdfDocument != null) {
            // The display mode is written to the library's global default view before PDFOpen, so
            // it is in place when the document opens.
            applyDisplayMode();
            pdfDocument.SetCache(new StringBuilder().append(Global.tmp_path).append("/temp.dat").toString());
            pdfReader.PDFOpen(pdfDocument, false, this);
        } else {
            // Without a document, nothing is opened; a non-fatal exception holding docSource, the
            // activity's document code and the path or the book is logged to Crashlytics, and the
            // empty layout is still returned.
            final BookshelfResponseEntity book = (BookshelfResponseEntity) getArguments().getSerializable("book");
            final int code = ((PdfReaderActivity) getActivity()).getPdfDocumentCode();

            if (book == null) {
                String strEbookPath = getArguments().getString("book_path");
                Throwable ex = new Exception("PDF Document is NULL: " + docSource + "::" + code + "::" + ValnotraUtils.getStringClone(strEbookPath));
                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(ex);
                    ex.getMessage();
                } catch (Throwable t) {
                    t.getMessage();
                }
            } else {
                Throwable ex = new Exception("PDF Document is NULL: " + docSource + "::" + code + "::" + book);
                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(ex);
                    ex.getMessage();
                } catch (Throwable t) {
                    t.getMessage();
                }
            }

        }
        return readerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainReaderActivity) getActivity();
        // A bookshelf entry takes precedence; with neither an entry nor a non-empty path the
        // method returns before any activity setup or controls.
        book = (BookshelfResponseEntity) getArguments().getSerializable("book");
        if(book == null) {
            String ebookFullPath = getArguments().getString("book_path");
            if (ebookFullPath != null && ebookFullPath.length() > 0) {
                bIntentBook = true;
            } else return;
        }

        if (!bIntentBook) {
            // For a bookshelf book the activity gets its storage ID, copy ID and number, and loads
            // its highlights and bookmarks; comments and bookmarks are enabled only when the book
            // number is positive.
            activity.setBookLocalStorageID(book.getBookLocalStorageUUID());
            activity.setBookCopyID(book.getBookCopyID());
            activity.setBookNumber(book.getBookNumber());

            ((MainReaderActivity) getActivity()).getBookHighlights();
            ((MainReaderActivity) getActivity()).getBookBookmarks();

            activity.setBookTitle(book.getBookTitle());

            if (book.getBookAuthors() != null && book.getBookAuthors().length != 0) {
                activity.setBookAuthor(book.getBookAuthors()[0].getName());
            }
            ((PdfReaderActivity_) getActivity()).setCommentsAndBookmarksEnabled(book.getBookNumber() > 0);
        } else {
            // A book from a path has no identity, so it gets an empty storage ID, copy ID 0 and
            // number -1, and comments and bookmarks stay off.
            activity.setBookLocalStorageID("");
            activity.setBookCopyID(0);
            activity.setBookNumber(-1);

            ((PdfReaderActivity_) getActivity()).setCommentsAndBookmarksEnabled(false);
        }

        Initializer.init();

        // If the document failed to open, the toast is shown only on a fresh start (no saved
        // state), and controls are not set up, because setupControls reads the page count.
        if (pdfDocument == null) {
            if (savedInstanceState == null)
                ValnotraUtils.showToastMessage("Cannot open document", activity);
            return;
        }

        setupControls();

        activity.showHeaderBarAfterReaderInit();
        activity.showReaderGuideIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the activity had no document, the reader's document is used instead and docSource is
        // set to 1.
        if (pdfDocument == null) {
            pdfDocument = pdfReader.PDFGetDoc();
            docSource = 1;
        }
    }

    public final void setupControls() {
        if (getActivity() == null)
            return;

        ((PdfReaderActivity) getActivity()).makeControls(readerLayout);
        // Seek bar steps per page, doubled. Example: 5 pages gives max(4,1)=4, (4+9)/4=3, doubled
        // to 6, so the bar runs 0..24. One page gives (1+9)/1=10, doubled to 20. 100 pages gives
        // (99+9)/99=1, doubled to 2, so the scale is never below 2.
        int pageCount = pdfDocument.GetPageCount();
        seekBarScale = (Math.max(pageCount - 1, 1) + 9) / Math.max(pageCount - 1, 1);
        seekBarScale <<= 1;

        ((PdfReaderActivity) getActivity()).setBookmarkButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (getActivity() == null)
                    return;

                // The bookmark is toggled for the current page, and then its new state is read
                // back to pick the button image and whether the activity creates or deletes its
                // copy of the bookmark.
                PageInformation pageInfo = new PageInformation();
                pageInfo.bookCode = activity.getBookNumber();
                pageInfo.pageIndex = currentPage;
                pageInfo.chapterTitle = ((PdfReaderActivity) getActivity()).getBookTitle();
                int code = dbHelper.toggleBookmarkPDF(pageInfo);
                boolean isBookmarked = dbHelper.isBookmarkedPDF(pageInfo);

                if (isBookmarked) {
                    ((PdfReaderActivity) getActivity()).setSelectedBookmark();
                    ((PdfReaderActivity) getActivity()).createReaderBookmark(code, pageInfo);
                } else {
                    ((PdfReaderActivity) getActivity()).setNormalBookmark();
                    ((PdfReaderActivity) getActivity()).deleteReaderBookmark(code, pageInfo);
                }
            }
        });

        SeekBar pageSeekBar = ((PdfReaderActivity) getActivity()).getPageSeekBar();
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Rounds progress to the nearest page: with scale 6, progress 14 gives (14+3)/6=2.
                // updatePageIndicator sets currentPage to that page before seekPending is set,
                // which is what OnPageChanged compares against.
                int page = (seekBar.getProgress() + seekBarScale / 2) / seekBarScale;
                updatePageIndicator(page);
                seekPending = true;
                pdfReader.PDFGotoPage(page);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                ((PdfReaderActivity)getActivity()).hideMenuBox1();
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label and the bookmark icon follow the drag; the reader itself moves
                // when the drag ends.
                updatePageIndicator((progress + seekBarScale / 2) / seekBarScale);
            }
        });

        pageSeekBar.setProgress(0);
        pageSeekBar.setVisibility(View.VISIBLE);
        ((PdfReaderActivity) getActivity()).getPageNumberView().setVisibility(View.VISIBLE);

        ((PdfReaderActivity_) getActivity()).makeMenuBox1();
        ((PdfReaderActivity_) getActivity()).makeMenuBox2();
        addMenuViews(readerLayout);

        ((PdfReaderActivity_) getActivity())
                .setCachedReadingPosition(dbHelper.getBookPosition(activity.getBookLocalStorageID(), activity.getBookCopyID(), activity.getBookNumber()));
        pdfReader.PDFGotoPage(this.currentPage);

        // Any flow mode other than 1 is normalized to 0.
        com.valnotra.android.reader.book.main.Global.setting.flowMode =
                com.valnotra.android.reader.book.main.Global.setting.flowMode == 1 ? 1 : 0;
    }

    /**
     * Adds the activity's menu views to the reader layout and binds their buttons; menu box 1
     * buttons act on selectedText, and menu box 2 buttons act on selectedHighlight.
     */
    private void addMenuViews(RelativeLayout layout) {
        layout.addView(((PdfReaderActivity_) getActivity()).getMenuBox1());
        layout.addView(((PdfReaderActivity_) getActivity()).getMenuBox2());
        layout.addView(((PdfReaderActivity_) getActivity()).getRemoveMenuBox2ClickView());
        highlightMenuBtn = ((PdfReaderActivity_) getActivity()).getHighlightMenuBtn();
        if(highlightMenuBtn != null) {
            highlightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Marks the selection in the document, builds a CustomHighlight from the
                    // selected text and from the selection area and compare indices the reader
                    // reports, adds it to the list, sends it to the activity, and then shows menu
                    // box 2 so that comment, share and remove can act on it.
                    if (!selectedText.equals("")) {
                        pdfReader.PDFSetSelMarkup(0);
                        ((PdfReaderActivity_) getActivity()).hideMenuBox1();
                        selectedHighlight = new CustomHighlight();
                        selectedHighlight.bookCode = activity.getBookNumber();
                        selectedHighlight.text = new String(selectedText);
                        selectedHighlight.fromRadaeePDF = true;

                        ((PdfReaderActivity_) getActivity()).setHighlightNote(selectedHighlight, "");

                        PDFReader.SelectionAreaInfo info = pdfReader.PDFGetSelectionInfo();
                        selectedHighlight.pageIndex = info.pageIndex;
                        selectedHighlight.posLeft = info.left;
                        selectedHighlight.posRight = info.right;
                        selectedHighlight.posTop = info.top;
                        selectedHighlight.posBottom = info.bottom;
                        selectedHighlight.startIndex = info.cmpIndex1;
                        selectedHighlight.endIndex = info.cmpIndex2;
                        CustomHighlight highlight = selectedHighlight;

                        if (highlights != null)
                            highlights.add(highlight);

                        ((PdfReaderActivity_) getActivity()).createReaderHighlight(selectedHighlight);
                        ((PdfReaderActivity_) getActivity()).showMenuBox2();
                    }
                }
            });
        }

        copyMenuBtn = ((PdfReaderActivity_) getActivity()).getCopyMenuBtn();

        copyMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PdfReaderActivity) getActivity()).hideMenuBox1();
                pdfReader.PDFClearSelection();

                // Copying with nothing selected still writes an empty string and reports "No text
                // selected".
                if (selectedText == null)
                    selectedText = "";

                // From API 11 on the content ClipboardManager with a ClipData label is used, and
                // below that the older text ClipboardManager.
                if (Build.VERSION.SDK_INT >= 11)
                    ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Book Reader", selectedText));
                else
                    ((android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(selectedText);

                String message = selectedText.equals("") ? "No text selected" : getString(R.string.copied_to_clipboard);

                ValnotraUtils.showToastMessage(message, activity);
            }
        });

        cancelMenuBtn = ((PdfReaderActivity_) getActivity()).getCancelMenuBtn();
        cancelMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PdfReaderActivity) getActivity()).hideMenuBox1();
                pdfReader.PDFClearSelection();
            }
        });

        commentMenuBtn = ((PdfReaderActivity_) getActivity()).getCommentMenuBtn();
        commentMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PdfReaderActivity_) getActivity()).hideMenuBox2();

                String bookTitle = "book";
                if(book != null)
                    bookTitle = book.getBookTitle();

                // Adds the comment screen over the book content on the back stack, so that Back
                // returns to the reader; tablets hide the header bar, and other devices show it in
                // a reader header mode.
                AddCommentFragment fragment = AddCommentFragment.newInstance(selectedHighlight, bookTitle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.book_content, fragment, "addcommentfragment").addToBackStack("addcommentfragment").commit();
                if (ValnotraUtils.isTablet(getActivity())) {
                    ((PdfReaderActivity_) getActivity()).hideHeaderBar();
                } else {
                    ((MainReaderActivity) getActivity()).showHeaderBar();
                    ((MainReaderActivity) getActivity()).showReaderHeaderBar(401);
                    ((MainReaderActivity) getActivity()).setReaderExtraBarTitle(102);
                }

            }
        });

        shareMenuBtn = ((PdfReaderActivity_) getActivity()).getShareMenuBtn();

        shareMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PdfReaderActivity_) getActivity()).hideMenuBox2();

                // The activity is given a copy, so the quote request does not share the object
                // that menu box 2 still works on.
                CustomHighlight highlightCopy = new CustomHighlight(selectedHighlight);

                ((PdfReaderActivity_) getActivity()).getQuoteUrlFromReaderHighlight(highlightCopy);
            }
        });

        removeMenuBtn = ((PdfReaderActivity_) getActivity()).getRemoveMenuBtn();
        removeMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PdfReaderActivity_) getActivity()).hideMenuBox2();
                // After the annotation and list entry are removed, the database code is looked up
                // from the highlight's fields, the row is marked deleted, and the activity is told
                // to delete its copy.
                removeHighlight(selectedHighlight);
                selectedHighlight.colID = dbHelper.getPdfHighlightCode(selectedHighlight);
                dbHelper.markHighlightAsDeletedByCode(selectedHighlight.colID);

                ((PdfReaderActivity_) getActivity()).deleteReaderHighlight(selectedHighlight);
            }
        });
    }

    /**
     * Updates the page indicator UI according to the page index.
     *
     * @param pageIndex zero-based index of the page to show
     */
    private void updatePageIndicator(int pageIndex) {
        // Besides the label, this sets currentPage and refreshes the bookmark icon for that page.
        // The label is one-based: index 2 of 5 pages shows page 3 of 5.
        if (getActivity() == null)
            return;

        String pageIndexText = getString(R.string.page_index_of_text, (pageIndex + 1), pdfDocument.GetPageCount());
        ((PdfReaderActivity) getActivity()).getPageNumberView().setText(pageIndexText);

        currentPage = pageIndex;
        PageInformation pageInfo = new PageInformation();
        pageInfo.bookCode = activity.getBookNumber();
        pageInfo.pageIndex = currentPage;

        boolean isBookmarked = dbHelper.isBookmarkedPDF(pageInfo);

        if (isBookmarked) {
            ((PdfReaderActivity) getActivity()).setSelectedBookmark();
        } else {
            ((PdfReaderActivity) getActivity()).setNormalBookmark();
        }
    }

    /**
     * Replaces the list with the book's highlights from the database and hands it to the reader
     * for drawing; the result is always true.
     */
    public final boolean loadHighlights() {
        highlights = dbHelper.fetchAllHighlightsForBook(activity.getBookNumber(), true);
        highlights.size();
        pdfReader.initHighlights(highlights);

        return true;
    }

    @Override
    public void OnLongPress() {
        // A long press vibrates and then puts the reader into selection mode, which later reports
        // through OnPDFSelecting and OnSelectEnd.
        setVibrate();
        if (pdfReader != null)
            pdfReader.PDFSetSelect();
    }

    /**
     * Removes a highlight from the highlight list and from the document.
     *
     * @param selectedHighlight2 the highlight to remove
     */
    public final void removeHighlight(CustomHighlight selectedHighlight2) {
        // The annotation is removed from the document first, and the entry is then removed from
        // the list only when the list exists and contains it.
        pdfReader.PDFRemoveAnnot(selectedHighlight2);
        if ((highlights != null) && highlights.contains(selectedHighlight2)) {
            highlights.remove(selectedHighlight2);
        }
    }

    /**
     * Finds and jumps to text in a book. If the search term is the current one nothing happens.
     *
     * @param searchTerm the text to search for
     */
    public final void findText(String searchTerm) {
        // Repeating the current term returns without starting a new search; otherwise the term is
        // stored and a search is started in the reader.
        if (searchText != null && searchText.equals(searchTerm))
            return;
        else {
            searchText = new String(searchTerm);
            pdfReader.PDFFindStart(searchTerm, false, true);
        }
    }

    @Override
    public void OnOpen3D(String strPath) {
    }

    @Override
    public void OnOpenAttachment(String strPath) {
    }

    @Override
    public void OnOpenJS(String strPath) {
    }

    @Override
    public void OnOpenMovie(String strPath) {
    }

    @Override
    public void OnOpenSound(int[] format, String str) {
    }

    /**
     * The menu is hidden and the page state synced; position saving runs only for events that pass
     * the seek check.
     */
    @Override
    public void OnPageChanged(int pageIndex) {

        ((PdfReaderActivity) getActivity()).hideMenuBox1();

        if (pdfDocument == null)
            return;

        // While a seek is pending, events for pages other than the target are skipped; the
        // matching event clears the flag.
        if (seekPending && pageIndex != currentPage)
            return;
        else {
            seekPending = false;
            updatePageIndicator(pageIndex);

            SeekBar pageSeekBar = ((PdfReaderActivity) getActivity()).getPageSeekBar();
            // The bar range is (pages - 1) times the scale, so page 2 of 5 with scale 6 sits at 12
            // of 24.
            pageSeekBar.setMax((pdfDocument.GetPageCount() - 1) * seekBarScale);
            pageSeekBar.setProgress(pageIndex * seekBarScale);
        }

        // PDF positions have no text offset, and the content offset is a percentage of pages: page
        // index 2 of 5 gives 2*100/5 = 40.0.
        double textOffset = 0.0;
        double contentOffset = (double) currentPage * 100.0 / (double) pdfDocument.GetPageCount();
        dbHelper.updateBookPosition(activity, activity.getBookLocalStorageID(), activity.getBookCopyID(), activity.getBookNumber(), currentPage, textOffset, contentOffset);

        activity.updateReadingPosition(currentPage, textOffset, contentOffset);
    }

    @Override
    public void OnPageModified(int i) {
    }

    @Override
    public void OnAnnotClicked(final BookfusionPDFVPage page, Page.Annotation annotation) {
        // Taps that come too soon after the last one are ignored.
        if (!delayTimer.isIntervalElapsed())
            return;

        if (page != null) page.GetPageNo();
        if (annotation != null) annotation.GetType();
        if (annotation != null) {
            final int iAnnotType = annotation.GetType();

            switch (iAnnotType) {
                default:
                    break;
                // For the annotation type that carries a URI, addresses starting with "http" or
                // "www" (case-insensitive for "www") open through WebLinkHandler while the
                // activity is still alive; other URIs and annotations without a URI are left to
                // the reader. The annotation is ended in either case.
                case 2:
                    if (annotation.GetURI() != null) {
                        String strURI = annotation.GetURI();
                        if (strURI.startsWith("http") || strURI.toLowerCase().startsWith("www")) {
                            if (getActivity() != null && !getActivity().isFinishing())
                                WebLinkHandler.openWebLink(getActivity(), strURI);
                        } else pdfReader.PDFPerformAnnot();
                    } else {
                        pdfReader.PDFPerformAnnot();
                    }
                    pdfReader.PDFEndAnnot();
                    break;
                case 9:
                    // Finds the list entry that matches the tapped annotation and was made through
                    // this reader, makes it selectedHighlight, and shows menu box 2 at its
                    // normalized view rectangle; the finally block ends the annotation even if the
                    // search throws.
                    PDFReader.SelectionAreaInfo info = pdfReader.PDFGetAnnotationInfo(page, annotation);
                    try {
                        for (int i = 0; i < highlights.size(); i++) {
                            CustomHighlight highlight = highlights.get(i);
                            if (info.matchesToCustomHighlight(highlight) && highlight.fromRadaeePDF) {
                                selectedHighlight = highlight;
                                Rect hilightRect = new Rect((int) Math.min(info.viewLeft, info.viewRight),
                                        (int) Math.min(info.viewTop, info.viewBottom),
                                        (int) Math.max(info.viewLeft, info.viewRight),
                                        (int) Math.max(info.viewTop, info.viewBottom)
                                );
                                ((PdfReaderActivity_) getActivity()).showMenuBox2(hilightRect, hilightRect);
                                break;
                            }
                        }
                        break;
                    } finally {
                        pdfReader.PDFEndAnnot();
                    }
            }
        }
    }

    @Override
    public void OnOpenURI(String strURI) {
        // Opens the URI in any app that handles ACTION_VIEW; exceptions such as a missing handler
        // are caught and ignored.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strURI));
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    @Override
    public void OnSelectEnd(String selectedText, float x1, float y1, float x2, float y2) {
        // Stores a copy of the text and builds a rectangle with min and max, so the rectangle is
        // valid whichever way the selection was dragged; menu box 1 is placed at it.
        this.selectedText = ValnotraUtils.getStringClone(selectedText);
        Rect selectRect = new Rect((int) Math.min(x1, x2), (int) Math.min(y1, y2),
                (int) Math.max(x1, x2), (int) Math.max(y1, y2)
        );
        ((PdfReaderActivity_) getActivity()).showMenuBox1(selectRect, selectRect);
    }

    @Override
    public void OnPDFSelecting(Canvas canvas, int[] startArea, int[] endArea) {
        PdfReaderActivity_ pdfReaderActivity = (PdfReaderActivity_) getActivity();
        if (pdfReaderActivity != null && !pdfReaderActivity.isFinishing()) {
            // If the end area's index-1 value is below the start area's index-3 value, the first
            // handle is drawn at the start area's index 0 and the second at the end area's index
            // 2; otherwise the roles are swapped. Each handle's size is index 3 minus index 1 of
            // its area.
            if(endArea[1] > startArea[3]){
                pdfReaderActivity.drawSelectionHandler(canvas, startArea[0], startArea[1], (startArea[3] - startArea[1]));
                pdfReaderActivity.drawSelectionHandler(canvas, endArea[2], endArea[1], (endArea[3] - endArea[1]));
            } else {
                pdfReaderActivity.drawSelectionHandler(canvas, endArea[0], endArea[1], (endArea[3] - endArea[1]));
                pdfReaderActivity.drawSelectionHandler(canvas, startArea[2], startArea[1], (startArea[3] - startArea[1]));
            }
        }
    }

    @Override
    public void OnZoomEnd() {
    }

    @Override
    public void OnZoomStart() {
    }

    @Override
    public void OnPDFSingleTapped(float x, float y) {
        // A single tap toggles full screen, but only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing())
            ((PdfReaderActivity)getActivity()).toggleFullscreen();
    }

    public final void applyDisplayMode() {
        // A doublePaged value of 0 picks one default view for tablets and another for phones, and
        // any other value selects a third; with no activity the phone value is used.
        if (com.valnotra.android.reader.book.main.Global.setting.doublePaged == 0) {
            boolean isTablet = getActivity() != null ? ValnotraUtils.isTablet(getActivity()) : false;
            Global.def_view = isTablet ? 3 : 0;
        } else {
            Global.def_view = 6;
        }
    }
}
