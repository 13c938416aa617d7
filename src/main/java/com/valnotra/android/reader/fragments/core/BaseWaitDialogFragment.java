/*
 * Shows and dismisses a single wait dialog and shows toast messages for a support fragment, doing
 * nothing whenever the fragment has no activity or the activity is finishing. showMessage and
 * showLongMessage close any wait dialog before their toasts.
 */
package com.valnotra.android.reader.fragments.core;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class BaseWaitDialogFragment extends Fragment {
	
	/**
	 * At most one dialog is held; non-null means one has been shown and not yet dismissed here.
	 */
	private ExtendedWaitDialogWrapper waitDialog;

	/*wait dialog*/

	public void showWaitDialog( int dialogCode )
	{
		Activity rootActivity = getActivity();
		
		// While a dialog is held the call is ignored, so the dialogCode of a second call is
		// dropped.
		if ( null != rootActivity && !rootActivity.isFinishing() && waitDialog == null )
		{
			waitDialog = ValnotraUtils.getWaitDialog(rootActivity, "Processing…\nPlease wait." , false, dialogCode);
	    	
	        waitDialog.show();
		}
	}
	
	public void dismissWaitDialog()
	{
		Activity rootActivity = getActivity();
		
		// If the activity is gone or finishing, the reference is kept, so showWaitDialog stays
		// blocked until a dismiss succeeds.
		if ( null != rootActivity && !rootActivity.isFinishing() )
		{
			if ( waitDialog != null )
			{
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
	}
	
	public void showMessage( String message )
	{
		Activity rootActivity = getActivity();
		
		if ( null != rootActivity && !rootActivity.isFinishing() )
		{
			dismissWaitDialog();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showLongMessage( String message )
	{
		Activity rootActivity = getActivity();
		
		if ( null != rootActivity && !rootActivity.isFinishing() )
		{
			// The same message is then shown as five consecutive short toasts.
			dismissWaitDialog();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
			Toast.makeText( rootActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
