/*
 * Opens a PDF book with the Radaee Document API and shows it in a MainPdfFragment placed in the
 * book_content container. The first onPostResume picks the open path. Local books go through
 * openLocalFile. Shelf books show a cancelable wait dialog, then go through openEncryptedFile or
 * openNotEncryptedFile depending on isEncrypted. Each path wraps a stream and calls
 * Document.OpenStream; on code 0 it hands the document to displayPDFBookByEntity or
 * displayPDFBookByFilePath, and on other codes it notifies and finishes. While instance state is
 * saved, display is deferred by storing the entity or path, and the next onPostResume replays it.
 */
package com.valnotra.android.reader.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.book.pdf.MainPdfFragment;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.BookCachedReadingPosition;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.fragments.core.BookshelfFragment;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$14;
import com.valnotra.android.reader.utils.ValnoTraCrypto;
import com.valnotra.android.reader.utils.ValnotraFileUtils;
import com.valnotra.android.reader.utils.ValnotraPDFAESStream;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.util.PDFFileStream;

import java.util.Locale;

/**
 * Relies on inherited state from MainReaderActivity: waitDialog, mBookIntentPath,
 * mInstanceIsSaved, serverReadingPosition, cachedReadingPosition, prefs and dbHelper are all read
 * or written here.
 */
public class PdfReaderActivity extends MainReaderActivity {
    private static final String TAG = PdfReaderActivity.class.getSimpleName();

    /**
     * Stays null until a display method commits a fragment, so every caller below checks it before
     * use.
     */
    public MainPdfFragment pdfFragment = null;
    
    private Document pdfDocument = null;

    /**
     * Records which path produced pdfDocument: 1 and 2 for a replayed deferred display, 3 for an
     * unencrypted shelf book, 4 for a local file, 5 for an encrypted shelf book.
     */
    private int pdfDocumentCode = 0;
    
    /**
     * Cleared only after the whole open sequence in onPostResume finishes without throwing, so a
     * failed attempt is retried on the next resume.
     */
    private boolean mReaderIsNotInit = true;

    /**
     * Both streams are kept as fields because the opened Document keeps reading from them;
     * onDestroy closes them.
     */
    private PDFFileStream mNotEncryptedPDFStream;

    private ValnotraPDFAESStream mEncryptedPDFStream;
  
    /**
     * Pending display data, set only while mInstanceIsSaved is true and consumed by the next
     * onPostResume.
     */
    private BookshelfEntity mBookEntity;

    private BookshelfEntity intentBookEntity;

    private String mFilePath;
    
    /**
     * Passed to ValnotraPDFAESStream.open so the decryption progress percent shows up in the wait
     * dialog text.
     */
    private ValnoTraCrypto.OnBookSplitProgressChangeListener mOnBookSplitListener = 
        new ValnoTraCrypto.OnBookSplitProgressChangeListener() {
            public void onBookSplitProgressChange(int percent) {
                setOpenBookProgress(percent);
            }
        };


    @Override
    public void getQuoteUrlFromReaderHighlight(CustomHighlight highlight) {
        String quoteUrl = null;
        String note = null;
        
        for (CustomHighlight currentHighlight : pdfFragment.highlights) {
            if (currentHighlight.matchesToPDFCustomHighlight(highlight)) {
                quoteUrl = ValnotraUtils.getStringClone(currentHighlight.quoteUrl);
                note = ValnotraUtils.getStringClone(currentHighlight.note);
                break;
            }
        }

        shareReaderHighlight(quoteUrl, note);
    }

    public Document getPdfDocument() {
       return pdfDocument;
    }

    public int getPdfDocumentCode() {
       return pdfDocumentCode;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Runs the open sequence at most once per successful attempt; a later resume only replays
        // deferred displays.
        if (mReaderIsNotInit) {
            try {
                Bundle extras = getIntent().getExtras();
                if (isLocalBook()) {
                    mBookIntentPath = extras.getString("bookname");

                    openLocalFile(mBookIntentPath);

                    initFileUpload(mBookIntentPath);
                } else {
                    // Only shelf books get a wait dialog; cancelling it runs onBack, which closes
                    // the reader and the document before leaving.
                    waitDialog = ValnotraUtils.getBookOpeningDialog(this, 1119);

                    waitDialog
                            .setOnCancelListener(new ExtendedWaitDialogWrapper.OnWaitDialogCancelListener() {

                                public void onWaitDialogCancel(int waitDialogCode) {
                                    PdfReaderActivity.this.onBack();
                                }
                            });

                    waitDialog.show();

                    intentBookEntity = (BookshelfEntity) extras.getSerializable("book");
                    // The server position is optional; without the extra, serverReadingPosition
                    // keeps its inherited value.
                    if (extras.containsKey("reading_position")) {
                        serverReadingPosition = (BookshelfEntityReadingPosition) extras.getSerializable("reading_position");
                    }
                    if (intentBookEntity.isEncrypted()) {

                        openEncryptedFile(intentBookEntity);

                    } else {

                        openNotEncryptedFile(intentBookEntity);

                    }

                    initReadingTimer(intentBookEntity.getBookNumber(),
                            ValnotraUtils.parseLong(intentBookEntity.getReadTime()));
                }

                mReaderIsNotInit = false;

            } catch (Exception e) {
                // A failure while reporting is swallowed so crash logging can never itself throw
                // out of onPostResume.
                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(e);
                } catch (Throwable t) {
                    //error not send

                }
            }
        }
        // The flag is cleared before replaying so the display methods take their commit branch
        // instead of storing the data again. A stored path wins over a stored entity, and each is
        // nulled after use so it is replayed once.
        if (mInstanceIsSaved) {
            mInstanceIsSaved = false;

            if (mFilePath != null) {
                displayPDFBookByFilePath(mFilePath, pdfDocument, 1);
                mFilePath = null;

            } else {
                if (mBookEntity != null) {

                    displayPDFBookByEntity(mBookEntity, pdfDocument, 2);
                    mBookEntity = null;
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    void initView() {
        super.initView();
    }

    @Override
    public void setHighlightNote(CustomHighlight highlight, String note) {
        super.setHighlightNote(highlight, note);
    }

    @Override
    protected void deleteLocalEpubFileCopy() {
        // Deletes the local copy at the intent path and nulls the field so a second call does not
        // delete it again.
        if (mBookIntentPath != null) {
            ValnotraFileUtils.deleteFile(mBookIntentPath);
            mBookIntentPath = null;
        }
        super.deleteLocalEpubFileCopy();
    }

    public void openEncryptedFile(BookshelfEntity bookEntity) {
    
        String destFilePath = null;

        // The local file name is the book ID zero-padded to eight digits, e.g. ID 42 gives
        // "00000042", with the "enc" extension passed separately.
        String mBookFilename = String.format(Locale.US, "%08d",
            bookEntity.getBookID());
        destFilePath = ValnotraUtils.getBookLocalDestinationPath(this,
            prefs.currentUserId().get(), mBookFilename,"enc");
        
        mEncryptedPDFStream = new ValnotraPDFAESStream(this);
        
        bookEntity.getBookCopyID();
        // A result code of 0 means the encrypted stream is ready; any other code is treated as a
        // broken download.
        int resultCode = mEncryptedPDFStream.open(destFilePath, bookEntity.getBookID(), mOnBookSplitListener);
        
        if (resultCode == 0) {
            
            Document document = new Document();
            // Opens with a null password; 0 is success and -1 is reported as a password-protected
            // PDF.
            int documentOpenCode = document.OpenStream(mEncryptedPDFStream, null);
            
            if (documentOpenCode == 0) {
            
                displayPDFBookByEntity(bookEntity, document, 5);

            } else if (-1 == documentOpenCode){
            
                showNotification("Password protected PDFs are currently not supported");
                postFinishActivity();

            } else {
                showNotification("Cannot open document");
                postFinishActivity();
                String error = "Error on Document.OpenStream() (1): " + documentOpenCode
                        + "::" + bookEntity + "::" + destFilePath;

                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(new Exception(error));
                } catch (Throwable t) {
                    //error not send

                }
            }
        } else {
            // On a stream failure the user is told to redownload, a BookshelfPresenter$14 task is
            // queued with the intent entity and false, and the bookshelf is flagged to refresh
            // when it resumes, before the activity finishes.
            showNotification("Please redownload the book.");
                             
            BookshelfPresenter presenter = BookshelfPresenter.getInstance();
            presenter.execute(new BookshelfPresenter$14(presenter, intentBookEntity, false));
            
            BookshelfFragment.refreshOnResume = true;
            
            postFinishActivity();

            String error = "Error on ValnotraPDFAESStream.open(): " + resultCode + "::" + bookEntity;

            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(new Exception(error));
            } catch (Throwable t) {
                //error not send

            }
        }
        
    }
    
    public void openNotEncryptedFile(BookshelfEntity bookEntity) {
        
        String destFilePath = null;

        String mBookFilename = String.format(Locale.US, "%08d",
            bookEntity.getBookID());
        destFilePath = ValnotraUtils.getBookLocalDestinationPath(this,
            prefs.currentUserId().get(), mBookFilename,"pdf");
        // Falls back to the entity's own file name when the book number is not positive or nothing
        // exists at the expected user path.
        if (bookEntity.getBookNumber() <= 0 || !ValnotraUtils.fileByFilepathExists(destFilePath)) {
            destFilePath = bookEntity.getBookFileName();
        }
        mNotEncryptedPDFStream = new PDFFileStream();
        // The open result is not checked here; a bad path surfaces as a non-zero code from
        // OpenStream below.
        mNotEncryptedPDFStream.open(destFilePath);
        
        Document document = new Document();
        int documentOpenCode = document.OpenStream(mNotEncryptedPDFStream, null);
        
        if (documentOpenCode == 0) {
            
            displayPDFBookByEntity(bookEntity, document, 3);

        } else if (-1 == documentOpenCode){
        
            showNotification("Password protected PDFs are currently not supported");
            postFinishActivity();

        } else {
            showNotification("Cannot open document " + documentOpenCode);
            postFinishActivity();
            String error = "Error on Document.OpenStream() (2): " + documentOpenCode
                    + "::" + bookEntity + "::" + destFilePath;

            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(new Exception(error));
            } catch (Throwable t) {
                //error not send

            }
        }
        
    }
    
    public void openLocalFile(String pdfFilePath) {
        
        mNotEncryptedPDFStream = new PDFFileStream();
        mNotEncryptedPDFStream.open(pdfFilePath);
        
        Document document = new Document();
        int documentOpenCode = document.OpenStream(mNotEncryptedPDFStream, null);
        
        if (documentOpenCode == 0) {

            // Code 4 marks a document opened from a local path.
            displayPDFBookByFilePath(pdfFilePath, document, 4);

        } else if (-1 == documentOpenCode){
            
            showNotification("Password protected PDFs are currently not supported");
            postFinishActivity();

        } else {
            showNotification("Cannot open document " + documentOpenCode);
            postFinishActivity();
            String error = "Error on Document.OpenStream() (3): " + documentOpenCode
                    + "::" + pdfFilePath + "::" + pdfFilePath;

            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(new Exception(error));
            } catch (Throwable t) {
                //error not send

            }
        }

    }

    /**
     * Skips all work if the activity is finishing. The document and code are stored in both
     * branches so a deferred replay can pass pdfDocument back in. The commit is postponed while
     * state is saved, because FragmentManager rejects a commit after onSaveInstanceState.
     */
    public void displayPDFBookByEntity(BookshelfEntity bookEntity,
            Document document, int documentCode) {
        
        if (!this.isFinishing()) {
            this.pdfDocument = document;
            this.pdfDocumentCode = documentCode;
            if (mInstanceIsSaved) {
                mBookEntity = bookEntity;
            } else {

                // The fragment is built from a new BookshelfEntity made from the given one. The
                // wait dialog is dismissed before the commit, and the reading timer is started
                // from that entity's book number and read time.
                BookshelfResponseEntity responseEntity = new BookshelfEntity(bookEntity);
                pdfFragment = MainPdfFragment.newInstance(responseEntity);

                dismissWaitDialog();

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.book_content, pdfFragment, "PDFFragment")
                        .commit();

                initReadingTimer(responseEntity.getBookNumber(), ValnotraUtils.parseLong(responseEntity.getReadTime()));
            }
        }
        
    }
    
    public void displayPDFBookByFilePath(String pdfFilePath, Document document, int documentCode) {
        
        if (!this.isFinishing()) {
            this.pdfDocument = document;
            this.pdfDocumentCode = documentCode;
            if (mInstanceIsSaved) {
                mFilePath = pdfFilePath;
            } else {
                // Path-based variant used for local files; it has no reading timer because there
                // is no shelf entity.
                pdfFragment = MainPdfFragment.newInstanceForPath(new String(pdfFilePath));
                
                dismissWaitDialog();
                
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.book_content, pdfFragment, "PDFFragment")
                        .commit();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first collapses open menu boxes, then on phones the search field, and leaves only
        // when neither was open.
        if (pdfFragment != null && pdfFragment.hideMenuBoxes()) return;
        if (!ValnotraUtils.isTablet(this) && hidePhoneSearchField()) return;
        onBack();
    }
    
    @Override
    void onBack() {
        // Closes the fragment's reader and its own document reference, then calls
        // Global.RemoveTmp; none of this runs when no fragment was ever shown.
        if (pdfFragment != null) {
            if (pdfFragment.pdfReader != null) {
                pdfFragment.pdfReader.PDFClose();
            }
            if (pdfFragment.pdfDocument != null) {
            	pdfFragment.pdfDocument.Close();
            	pdfFragment.pdfDocument = null;
            }
            Global.RemoveTmp();
        }
        super.onBack();
    }
    
    @Override
    public void onDestroy() {

        // Streams are closed here rather than in onBack because the document may still read from
        // them until the activity is destroyed.
        if (mNotEncryptedPDFStream != null) {
            mNotEncryptedPDFStream.close();
            mNotEncryptedPDFStream = null;
        }

        if (mEncryptedPDFStream != null) {
            mEncryptedPDFStream.close();
            mEncryptedPDFStream = null;
        }
        
        super.onDestroy();
    }

    @Override
    protected CustomHighlights getHighlightsFromReader() {
        // Returns an empty collection instead of null when no fragment exists yet, so callers can
        // iterate safely.
        if (pdfFragment == null) {
            return new CustomHighlights();
        } else {
            return pdfFragment.highlights;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sets a flag on the reader so it can react to the configuration change.
        if (pdfFragment != null && pdfFragment.pdfReader != null) {
            pdfFragment.pdfReader.PDFSetConfigurationChangeFlag();
        }
    }

    @Override
    protected void onAudioPlayControlBtnClick() {

    }

    protected void setOpenBookProgress(int progress) {
        // Returns silently when finishing or when no wait dialog exists, which is the case for
        // local books.
        if (this.isFinishing() || waitDialog == null) {
            return;
        }

        final Dialog dialog = waitDialog.getDialog();

        TextView waitTextView = (TextView)dialog.findViewById(R.id.open_dialog_message);
        if (waitTextView != null) {
            // For example, progress 37 gives "Opening book: 37%" followed by "Please wait" on the
            // next line.
            waitTextView.setText(String.format("Opening book: %s\nPlease wait",
                                               progress + "%"));
        }
    }
    

    public ValnoTraDBHelper getDBHelper() {
        return this.dbHelper;
    }

    /**
     * Does nothing unless the fragment exists and the double-paged value actually changes. On a
     * change it saves the setting, closes the reader, reapplies the display mode, reopens the same
     * document and rebuilds the controls.
     */
    public void applyReaderSettings(int doublePaged) {
        if (pdfFragment != null) {
            Object[] entries2 = { doublePaged, com.valnotra.android.reader.book.main.Global.setting.doublePaged };
            if(com.valnotra.android.reader.book.main.Global.setting.doublePaged != doublePaged)
            {
                com.valnotra.android.reader.book.main.Global.setting.doublePaged = doublePaged;
                pdfFragment.dbHelper.updateSetting(com.valnotra.android.reader.book.main.Global.setting);
                if(pdfFragment.pdfReader != null) pdfFragment.pdfReader.PDFClose();
                pdfFragment.applyDisplayMode();
                pdfFragment.pdfReader.PDFOpen(pdfFragment.pdfDocument, false, pdfFragment);
                pdfFragment.setupControls();
            }
        }
    }
    
    @Override
    protected void onTurnPageLeftBtnClick() {

    }

    @Override
    protected void onTurnPageRightBtnClick() {

    }

    @Override
    protected void onHighlightsLoaded() {
        if (pdfFragment != null) {
            pdfFragment.loadHighlights();
        }
    }

    @Override
    protected void onBookmarksLoaded() {
        if (pdfFragment != null) {
            pdfFragment.OnPageChanged(pdfFragment.currentPage);
        }
    }

    @Override
    public boolean hideMenuBox1() {
        // When the base class hides the box, the reader's text selection mode is also reset and
        // cleared, so no selection outlives the menu.
        if (super.hideMenuBox1()) {
            if (pdfFragment != null) {
                pdfFragment.pdfReader.PDFSetSelect();
                pdfFragment.pdfReader.PDFClearSelection();
            }
            return true;
        }
        return false;
    }

    public void setCommentsAndBookmarksEnabled(boolean enabled) {
        commentsAndBookmarksEnabled = enabled;
    }

    public boolean isCommentsAndBookmarksEnabled() {
        return commentsAndBookmarksEnabled;
    }
    
    /**
     * Storing the cached position immediately triggers handleLatestReadingPosition, which works
     * from the cached and server positions.
     */
    public void setCachedReadingPosition(BookCachedReadingPosition cachedReadingPosition) {
        this.cachedReadingPosition = cachedReadingPosition;
        handleLatestReadingPosition();
    }

    public BookCachedReadingPosition getCachedReadingPosition() {
        return cachedReadingPosition;
    }

    @Override
    protected void applyCachedReadingPosition() {
        if (pdfFragment != null) {
            // For PDFs the stored chapter index is used directly as the page number; nothing
            // happens before a fragment exists.
            pdfFragment.currentPage = cachedReadingPosition.chapterIndex;
        }
    }

    @Override
    protected void applyServerReadingPosition() {
        if (pdfFragment != null) {
            // Same mapping as the cached case, using the server-supplied chapter index as the
            // page.
            pdfFragment.currentPage = serverReadingPosition.getChapterIndex();
        }
    }

    @Override
    public void makeControls(ViewGroup parent) {
        super.makeControls(parent);
    }

    public void setBookmarkButtonOnClickListener(View.OnClickListener listener) {
        // The bookmark button may not exist in every layout, so the listener is only attached when
        // it does.
        if (buttonBookmark != null) {
            buttonBookmark.setOnClickListener(listener);
        }
    }

    public SeekBar getPageSeekBar() {
        return pageSeekBar;
    }

    public TextView getPageNumberView() {
        return mPageNumberView;
    }

}
