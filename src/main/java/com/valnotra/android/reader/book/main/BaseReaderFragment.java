/*
 * A base fragment for reader screens that exposes the activity, the database helper and the
 * selection-menu buttons as public fields for subclasses, along with helpers for screen sizes.
 * Sizes are scaled either against 240 dpi through ps or through Android's dp conversion.
 * getRawWidth and getRawHeight read the display size with getRealMetrics from API 17 onward and
 * through reflection below that, and return 0 when the lookup fails. The activity field must be
 * set before the raw-size, height and vibrate helpers are used, because they call it directly.
 */
package com.valnotra.android.reader.book.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.book.epub.SkyUtility;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseReaderFragment extends Fragment {
    	
   	public boolean bIntentBook = false;
   	
   	public MainReaderActivity activity;
	public ValnoTraDBHelper dbHelper;
	public Button copyMenuBtn;
	public Button highlightMenuBtn;
	public Button commentMenuBtn;
	public Button shareMenuBtn;
	public Button removeMenuBtn;
	public Button cancelMenuBtn;
	
	View thisView = null;
	
    public int getDensityDPI()
    {
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	return metrics.densityDpi;
    }

    /**
     * Scales against 240 dpi: at 480 dpi, 50 becomes 100; at 160 dpi, 50 becomes 33 after
     * truncation.
     */
    public int getPS(float source)
    {
    	int nDensityDPI = getDensityDPI();	
    	return (int)((float)source*((float)nDensityDPI/240.0f));
    }

    public int getPSFromDP(float source)
    {
    	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, source, getResources().getDisplayMetrics());
    }
    
    public int ps(float input)
    {
    	return getPS(input);
    }
    
    /**
     * Phones always count as portrait whatever their real orientation; only tablets check the
     * configuration.
     */
    public boolean isPortrait()
	{		 
    	if(ValnotraUtils.isTablet(getActivity()) == false)
    		return true;
    	return getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT;
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public int getRawWidth(){
		
		int realHeight = 0;
		int realWidth = 0;
		DisplayMetrics metrics = new DisplayMetrics(); 
		Display display = activity.getWindowManager().getDefaultDisplay();

		try {
			// getRealMetrics exists from API 17. Older versions look up getRawWidth and
			// getRawHeight by reflection, and a missing method or a failed call leaves the result
			// at 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				display.getRealMetrics(metrics);
				realWidth = metrics.widthPixels;realHeight = metrics.heightPixels;
			}
			else
			{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					int width = (Integer) mGetRawW.invoke(display);
					realHeight = (Integer) mGetRawH.invoke(display);
					realWidth = width;
				} catch (IllegalArgumentException e) {
					// fall back to 0
				} catch (IllegalAccessException e) {
					// fall back to 0
				} catch (InvocationTargetException e) {
					// fall back to 0
				}
			}
		} catch (NoSuchMethodException e3) {
			// fall back to 0
		}

		return realWidth;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public int getRawHeight(){

		int realHeight = 0;
		int realWidth = 0;
		DisplayMetrics metrics = new DisplayMetrics(); 
		Display display = activity.getWindowManager().getDefaultDisplay();

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				display.getRealMetrics(metrics);
				realWidth = metrics.widthPixels;
				realHeight = metrics.heightPixels;
			}
			else
			{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					realWidth = (Integer) mGetRawW.invoke(display);
					realHeight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					// fall back to 0
				} catch (IllegalAccessException e) {
					// fall back to 0
				} catch (InvocationTargetException e) {
					// fall back to 0
				}
			}
		} catch (NoSuchMethodException e3) {
			// fall back to 0
		}

		return realHeight;
	}
	
	
	
	public int getWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		int width = metrics.widthPixels; 
		// The raw width replaces the metrics width only on Nexus devices, in landscape, on API 19
		// or higher; since isPortrait is true on phones, only tablets can take this branch.
		if(SkyUtility.isNexus()&&!isPortrait())
		{
			if(Build.VERSION.SDK_INT >= 19)
				width = getRawWidth();
		}
		log("width => device => " + width);
		return width;
	}
	
	public int getHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		

		int height=0;
		 // On API 11 and higher the result is the raw height plus ps(50), and the "maguro" device
		 // then subtracts ps(65). At 240 dpi a raw height of 1280 gives 1330, or 1265 on maguro.
		 if(Build.VERSION.SDK_INT >= 11){
			 height = getRawHeight();
			 
			 height += ps(50);

			/* Some devices need the status bar height subtracted manually */
			String str = Build.DEVICE;
			if(str.contains("maguro"))
			{
				height-=ps(65);
			}
			 
		 } else {
			 // Before API 11 this returns early and skips the log call.
			 return metrics.heightPixels + ps(50);
		 }
		 log("height => device => " + height);
		 return height;
		}
	
	public void setVibrate() {
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 100 milliseconds
		v.vibrate(100);
	}
	
	/**
	 * Discards its argument, so the width and height log calls have no effect.
	 */
	public void log(String string) {
	}
	
}
