/*
 * Wraps a Dialog used as a wait indicator, records whether the user cancelled it, and reports it
 * to Crashlytics if it is still up 20 seconds after show(). show() opens the dialog, starts a
 * one-shot Timer and registers the wrapper on the event bus. A user cancel stops the timer.
 * dismiss(), or an ActivityPauseEvent from the dialog's own activity, stops the timer and
 * unregisters from the bus. The cancelled flag and dialogCode are read back through the static
 * isWaitDialogCancelled check.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ActivityPauseEvent;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

import com.squareup.otto.Subscribe;

public class ExtendedWaitDialogWrapper
{
	private static final String TAG = ExtendedWaitDialogWrapper.class.getSimpleName();

	private boolean cancelled = false;
	private Dialog dialog;
	private int dialogCode;
	private OnWaitDialogCancelListener onDialogCancelCustomListener;

	/**
	 * Installed by the constructor; marks the wrapper cancelled, passes dialogCode to any custom
	 * listener, then stops the timer so a cancelled dialog is not reported as hanging.
	 */
	private DialogInterface.OnCancelListener onDialogCancelDefaultListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialogInterface)
		{
			cancelled = true;
			if (onDialogCancelCustomListener != null)
				onDialogCancelCustomListener.onWaitDialogCancel(dialogCode);

			cancelShowTimer();
		}
	};

	private Timer showTimer;
	private TimerTask showTimerTask;
	private long showStartTS;
	private boolean registered = false;

	public ExtendedWaitDialogWrapper(Dialog dialog, int dialogCode)
	{
		this.dialog = dialog;
		this.dialogCode = dialogCode;
		dialog.setOnCancelListener(onDialogCancelDefaultListener);
		cancelled = false;
	}

	public void show()
	{
		// Does nothing while the dialog is already showing, so a repeat call starts no second
		// timer or bus registration.
		if (dialog != null && !dialog.isShowing())
		{
			dialog.show();

			// Reports the dialog if it is still showing after the timeout
			showTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's thread; the message joins the code and elapsed
					// milliseconds, e.g. code 3 shown at 1000 and fired at 21000 gives "Hanging
					// dialog: 3|20000".
					Throwable e = new Exception("Hanging dialog: " + dialogCode + "|" + (System.currentTimeMillis() - showStartTS));
					try
					{
						Crashlytics.setInt("wait_dialog_code", dialogCode);
						Crashlytics.logException(e);
					}
					catch (Throwable ignored)
					{
					}

					unregister("Crashlytics report");
				}
			};
			// Cancels any earlier timer first, so at most one hang report per wrapper is pending.
			cancelShowTimer();
			showTimer = new Timer();
			showTimer.schedule(showTimerTask, 20000);
			showStartTS = System.currentTimeMillis();

			register();
		}
	}

	private void cancelShowTimer()
	{
		if (showTimer != null)
		{
			try
			{
				showTimer.cancel();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			cancelShowTimer();
			unregister("dismiss");
		}
	}

	public Dialog getDialog()
	{
		return dialog;
	}

	public void setOnCancelListener(OnWaitDialogCancelListener listener)
	{
		if (dialog != null)
			this.onDialogCancelCustomListener = listener;
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		if (dialog != null)
			dialog.setCanceledOnTouchOutside(cancel);
	}

	public static boolean isWaitDialogCancelled(ExtendedWaitDialogWrapper extendedWaitDialog, int code)
	{
		// Null wrapper or a different code both give true; only a matching code reads the flag,
		// e.g. a wrapper with code 5 asked about code 7 returns true.
		boolean result = true;
		if (extendedWaitDialog == null)
			result = true;
		else if (extendedWaitDialog.dialogCode == code)
			result = extendedWaitDialog.cancelled;

		return result;
	}

	private void register()
	{
		// The registered flag keeps bus calls paired, so repeated show, dismiss or pause calls
		// never register or unregister twice.
		if (!registered)
		{
			registered = true;
			BusProvider.getInstance().register(this);
		}
	}

	private void unregister(String reason)
	{
		if (registered)
		{
			registered = false;
			BusProvider.getInstance().unregister(this);
		}
	}

	@Subscribe
	public void onActivityPaused(ActivityPauseEvent event)
	{
		// Reacts only when the paused activity is the one hosting the dialog; the dialog stays
		// open but is no longer timed or subscribed.
		if (event.sender == ValnotraUtils.getActivity(dialog.getContext()))
		{
			cancelShowTimer();

			unregister("paused");
		}
	}

	public interface OnWaitDialogCancelListener
	{
		void onWaitDialogCancel(int dialogId);
	}

	/**
	 * Immutable pair of a cancellable flag and a dialog code.
	 */
	public static class DialogInfo
	{
		public final boolean cancellable;
		public final int code;

		public DialogInfo(boolean cancellable, int code)
		{
			this.cancellable = cancellable;
			this.code = code;
		}
	}
}
