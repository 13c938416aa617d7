/*
 * Dialog panel that shows a book's cover, title and authors and lets the user read and save their
 * own text note ("take") about it. bindViews must run first: it stores the book, fills the header
 * and starts a background fetch of the saved take, whose result is written into the edit text on
 * the main thread. The save button or onBookDetailsEditBtnClick reads the edit text and posts it
 * in the background, then reports success on the main thread. Thread switching relies on the
 * @Background and @UiThread annotations being honoured by the DialogBookMyTake_ subclass, which
 * also fills the @ViewById, @Pref and @RestService fields.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.request.bookshelf.MyTakeRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.MyTakeResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.BookDetailsOverlay;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@SuppressWarnings("unused")
@EViewGroup(R.layout.book_details_mytake_dialog)
public class DialogBookMyTake extends LinearLayout
{
	public static final String TAG = DialogBookMyTake.class.getSimpleName();
	
	
	@ViewById(R.id.bookshelf_item_book_cover)
	ImageView coverImage;
	
	@ViewById(R.id.bookshelf_item_book_title)
	GothamFontTextView title;
	
	@ViewById(R.id.bookshelf_item_book_author)
	GothamFontTextView author;
	
	@ViewById(R.id.book_details_my_take_edittext)
	GothamFontEdittext myTakeEdittext;

	@ViewById(R.id.book_details_my_take_save_button)
	GothamFontButton saveButton;

	@Pref
	ValnotraPrefs_ prefs;
	
	@RestService
	ValnotraRestClient restClient;
	
	private BookshelfResponseEntity bookItem;
	
	public DialogBookMyTake(Context context) 
	{
		super(context);
	}
		
	@SuppressWarnings("unused")
	public DialogBookMyTake(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@SuppressWarnings("unused")
	public DialogBookMyTake(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	
	@SuppressWarnings("unused")
	@AfterViews
	public void initViews()
	{			    

	    if(myTakeEdittext != null)
	    {
	    	// Only back on ACTION_DOWN is consumed; every other key, including back's ACTION_UP,
	    	// returns false and goes on to normal handling.
	    	myTakeEdittext.setOnKeyListener(new View.OnKeyListener() 
	    	{
				@Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
	                // Pressing back only drops the focus from the text field
	                if (keyCode == KeyEvent.KEYCODE_BACK &&
	                    event.getAction() == KeyEvent.ACTION_DOWN) 
	                {   
	                	myTakeEdittext.clearFocus();
	                	
	                    return true;
	                }
	                return false;
	            }
	        });
	    	
	    }
	}
	
	
    /**
     * Public entry for outside callers; does exactly what the save button does.
     */
    public void onBookDetailsEditBtnClick()
    {
		saveMyTakeContent();
    }
	
	
	@Click(R.id.book_details_my_take_save_button)
	void saveMyTakeContent()
	{		
		// With no network a short toast is shown and nothing is sent; the keyboard is still hidden
		// below in both cases.
		if(HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext())))
		{
			Editable editable = myTakeEdittext.getText();
			String contents = editable.toString();
			String authToken = prefs.valnotraAccessToken().get();
			// bookItem comes from bindViews, so that must have run before saving. The request
			// carries the book number, device ID, stored access token and the raw edit-text
			// contents.
			this.postUsersTakeAboutTheBook(new MyTakeRequestEntity
					(bookItem.getBookNumber(), ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), 
							authToken, contents) );
		}
		else
		{
			Toast.makeText(ValnotraUtils.getActivity(getContext()), "No Internet connection.", //TODO get from string.xml
					Toast.LENGTH_SHORT).show();
		}
		
		// hide the keyboard once Save has been clicked
		InputMethodManager imm = (InputMethodManager)ValnotraUtils.getActivity(getContext()).getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		
		// Hides the soft keyboard using the edit text's window token, then drops focus so the
		// field stops taking input.
		imm.hideSoftInputFromWindow(myTakeEdittext.getWindowToken(), 0);
		myTakeEdittext.clearFocus();
	}
	
	
	/**
	 * Stores the book for later saves, then fills the header. The cover is only loaded when the
	 * layout has a cover view.
	 */
	public void bindViews(final BookshelfResponseEntity itemBook)
	{
		this.bookItem = itemBook;					
		
		if(coverImage != null)
		{
			ValnoTraApplication.setImagePicasso(itemBook.getBookCoverImage(), coverImage);
		}

		title.setText(itemBook.getBookTitle());
		 
		// Joins author names with ", ", for example "Ann" and "Bo" give "Ann, Bo"; a null author
		// array leaves the text empty.
		StringBuilder authors = new StringBuilder();
		
		if(itemBook.getBookAuthors() != null)
		{
			BookshelfResponseEntity.Author[] authorsList = itemBook.getBookAuthors();
			
			boolean first = true;
			for(BookshelfResponseEntity.Author bookAuthor : authorsList)
			{
				if (!first) 
				{
                    authors.append(", ");
	            }
	
                authors.append(bookAuthor.getName());
	            first = false;
			}
		}
		
		
		author.setText(authors);
		
		
		// Starts the background fetch of the user's saved take for this book.
		getUsersTakeAboutTheBook(itemBook.getBookNumber());
	}

	@Background
	void postUsersTakeAboutTheBook(MyTakeRequestEntity myTakeEntity)
	{
		try 
		{
			// The book number for the path comes from bookItem, not from the request object.
			restClient.postUsersTake(bookItem.getBookNumber(), myTakeEntity);
			
			this.showSuccessfulNotification();
		} 
		catch (Exception e) 
		{
			// Any exception, such as a REST or network failure, is reported through
			// showErrorNotification instead of the success toast.
			showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
		} 	
	}
	
	@UiThread
	void showSuccessfulNotification()
	{
    	// Skips all UI work if the context is gone or its activity is finishing, since a
    	// background result can arrive after the screen closes.
    	if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) 
    		return;

    	Toast.makeText(ValnotraUtils.getActivity(getContext()), "Your take was successfully send", Toast.LENGTH_SHORT).show();  
    	
    	// Only on tablets does the shared BookDetailsOverlay switch back to its initial dialog; on
    	// phones the panel stays as it is.
    	if(ValnotraUtils.isTablet(ValnotraUtils.getActivity(getContext()))) // on tablets go back to the initial details dialog
    	{
    		BookDetailsOverlay.g_bookDetailsOverlay.enableInitialDialog();
    	}
	}
	
	
	@Background
	void getUsersTakeAboutTheBook(int bookNum)
	{
		String authToken = prefs.valnotraAccessToken().get();
		
		MyTakeResponseEntity response = null;
		try 
		{
			response = restClient.getUserTakeContent(bookNum, ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), authToken);
			
			// A null response clears the field with an empty string, so text from an earlier book
			// is not left showing.
			if(response != null)
			{
				this.showMyTakeContents(response.getText());
			}
			else
				this.showMyTakeContents(""); ///to set the content to empty
		} 
		catch (Exception e) 
		{
			showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
		} 
	}
	
	
	@UiThread
	void showMyTakeContents(String myTakeContents)
	{
    	// Same guard as showSuccessfulNotification; the text is set only while the activity is
    	// alive.
    	if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) 
    		return;

    	myTakeEdittext.setText(myTakeContents);    	
	}
	
	
	@UiThread
	void showErrorNotification(String msg)
	{
    	if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) 
    		return;
	}	
	
}
