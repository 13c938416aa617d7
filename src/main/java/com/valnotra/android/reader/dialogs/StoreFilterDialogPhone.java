/*
 * Presents a single-choice list for one of two store filters, language or paid/free, chosen by
 * dialogType, and publishes the new choice on the event bus when the close action runs.
 * setAdapterToListView loads the matching title and code arrays and fills filterListView through
 * FilterListAdapter, which starts on itemIndex. Taps only move the checkmark and the adapter's
 * selected index. closeDialog then dismisses the dialog and posts a StoreLanguageFilterUpdateEvent
 * or a StorePaidFilterUpdateEvent carrying the new index, but only if it differs from itemIndex.
 * dialogTitle, filterListView, dialogType and itemIndex are not assigned in this class and must be
 * set before setAdapterToListView runs.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.StoreLanguageFilterUpdateEvent;
import com.valnotra.android.reader.bus.events.StorePaidFilterUpdateEvent;
import com.valnotra.android.reader.views.GothamFontTextView;

public class StoreFilterDialogPhone extends DialogFragment{
	
	public static final String TAG = StoreFilterDialogPhone.class.getSimpleName();	

	/**
	 * Any value other than STORE_FILTER_LANGUAGE (100) is handled as the paid filter (101), both
	 * in setAdapterToListView and in closeDialog.
	 */
	protected int dialogType = STORE_FILTER_LANGUAGE;
	/**
	 * Index selected when the dialog opens; it seeds the adapter and is the baseline that
	 * closeDialog compares against.
	 */
	protected int itemIndex;	
	public static final int STORE_FILTER_LANGUAGE = 100;
	public static final int STORE_FILTER_PAID = 101;
	
	protected GothamFontTextView dialogTitle;
	ListView filterListView;
	 
	FilterListAdapter listAdapter;
	
	
	/**
	 * titles supplies the row labels and the row count; the posted events carry the selected
	 * index, not a string from either array.
	 */
	private String[] titles;
	private String[] codes;	
	
	void closeDialog(){
		getDialog().dismiss();		
		
		if(listAdapter != null){			
			int selectedIndex = listAdapter.getSelectedItemIndex();
			
				// Posting only on a change means closing without picking a new row sends nothing;
				// for example, with itemIndex 2 a selection of 2 posts no event, while a selection
				// of 3 posts index 3.
				if(itemIndex != selectedIndex){		
					if(STORE_FILTER_LANGUAGE == dialogType){
						BusProvider.getInstance().post(new StoreLanguageFilterUpdateEvent(selectedIndex));
					} else {
						BusProvider.getInstance().post(new StorePaidFilterUpdateEvent(selectedIndex));
					}
				}	
		}				
	}
	
	void setAdapterToListView(){
		if(STORE_FILTER_LANGUAGE == dialogType){		
			dialogTitle.setText("Select Language");
			
			titles = getResources().getStringArray(R.array.store_filter_language_title_array);			
			codes = getResources().getStringArray(R.array.store_filter_language_code_array);			
		} else{
			dialogTitle.setText("Select Paid/Free Books");
			
			titles = getResources().getStringArray(R.array.store_filter_paid_title_array);
			codes = getResources().getStringArray(R.array.store_filter_paid_code_array);	
		}
		
		// Stops before building the adapter when the host activity is gone or finishing, because
		// the adapter takes its inflater from getActivity() when it is constructed.
		if(getActivity() == null || getActivity().isFinishing()){		    
		      return;
		}	
		
		listAdapter = new FilterListAdapter(itemIndex);
			
		filterListView.setAdapter(listAdapter);
		// Scrolls so that the initially selected row is visible.
		filterListView.setSelection(itemIndex);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Makes the window background transparent so only the layout's own drawing shows;
		// getDialog() is used without a check, so this relies on the fragment being shown as a
		// dialog.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
       
        // Together with STYLE_NO_TITLE in onCreate, this removes the window title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        return dialog;
    }        

	protected class FilterListAdapter extends BaseAdapter {

		 public FilterListAdapter(int itemIndex) {			 
			 this.selectedItemIndex = itemIndex;			
		}
		
		/**
		 * The checkmark currently visible, kept so that a tap can hide it before showing the new
		 * one.
		 */
		private ImageView prevImage = null;
		private int selectedItemIndex;

        /**
         * Resolved from the activity when the adapter is created, which is why
         * setAdapterToListView checks for a live activity first.
         */
        private LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Rows carry no item objects or ids; only the position matters.
         */
        @Override
        public Object getItem(int position) {        	
        	return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.bookshelf_filter_item_phone, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

                // The holder is also stored on the touch area, so the click listener can reach the
                // row's checkmark from the clicked view alone.
                viewHolder.clickableArea.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.itemTitle.setText(titles[position]);
            
            // A row reused through convertView gets its checkmark visibility reset here for its
            // new position.
            viewHolder.itemCheckedImage.setVisibility(position == selectedItemIndex ? View.VISIBLE : View.INVISIBLE);
            if(position == selectedItemIndex){
            	prevImage = viewHolder.itemCheckedImage;
            }
            viewHolder.clickableArea.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();	
					
					if(prevImage != null){						
						prevImage.setVisibility(View.INVISIBLE);	
					}
					
					vh.itemCheckedImage.setVisibility(View.VISIBLE);
					
					prevImage = vh.itemCheckedImage;
					// Only the index changes here; nothing is posted until closeDialog runs.
					selectedItemIndex = position;
				}
			});
            return convertView;
        }
        
        public int getSelectedItemIndex(){
        	return this.selectedItemIndex;
        }
        
        /**
         * Using the ViewHolder pattern.
         */
        protected class ViewHolder
        {
        	public LinearLayout clickableArea;
            public GothamFontTextView itemTitle;
            public ImageView itemCheckedImage;

            public ViewHolder(View baseView)
            {
                itemTitle =(GothamFontTextView) baseView.findViewById(R.id.filter_list_item_name);
                itemCheckedImage = (ImageView) baseView.findViewById(R.id.filter_list_item_radio_indicator);
                clickableArea = (LinearLayout) baseView.findViewById(R.id.filter_list_item_touch_area_container);
            }
            
        }        
    }
}
