/*
 * Shows a confirmation dialog for joining a library and, on OK, hands the LibraryEntity to a
 * caller-supplied listener. newInstance stores the library and listener on the fragment, and
 * onCreateDialog builds a titleless dialog with a transparent window from the join layout. Both
 * buttons act only while the host activity exists and is not finishing, so clicks arriving during
 * teardown are ignored.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.views.GothamFontButton;

public class JoinLibraryDialog extends DialogFragment
{
    private LibraryEntity library = null;
    private OnJoinLibraryListener listener = null;

    public interface OnJoinLibraryListener
    {
        public void onJoinLibrary(LibraryEntity library);
    }

    /**
     * Sets the fields directly on the new fragment rather than through an arguments Bundle; either
     * value may be null.
     */
    public static JoinLibraryDialog newInstance(LibraryEntity library, OnJoinLibraryListener listener)
    {
        JoinLibraryDialog lb = new JoinLibraryDialog();
        lb.library = library;
        lb.listener = listener;
        return lb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Set per instance in newInstance, so a later newInstance does not change what this dialog passes on.

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.join_library_info_dialog);
        // A transparent window background leaves only what the layout itself draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GothamFontButton btnCancel = (GothamFontButton) dialog.findViewById(R.id.btnJoinLibraryCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Activity activity = getActivity();
                // Cancel just closes the dialog; the listener is never told.
                if (activity != null && !activity.isFinishing())
                    dismiss();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnJoinLibraryOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    // A null listener is allowed, in which case OK only dismisses; otherwise the
                    // listener runs before dismiss.
                    if (listener != null)
                        listener.onJoinLibrary(library);

                    dismiss();
                }
            }
        });

        return dialog;
    }
}
