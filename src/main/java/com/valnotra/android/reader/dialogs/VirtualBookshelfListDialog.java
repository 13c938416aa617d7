/*
 * Lists the user's virtual bookshelves in a dialog and lets the user pick, create, edit or delete
 * one. onCreate registers a bus listener and posts a sync request. When the response arrives, the
 * bookshelves are written to the database and the list adapter is reloaded. Picking a shelf passes
 * it to the bookshelf presenter. Create and edit each open their own dialog on the activity and
 * then close this one, while delete asks for confirmation, soft-deletes locally and requests
 * another sync. View fields and the adapter are filled in by the VirtualBookshelfListDialog_
 * subclass before bindListAdapter runs.
 */
package com.valnotra.android.reader.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.adapters.VirtualBookshelfListAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.SyncBookshelvesRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;

import com.squareup.otto.Subscribe;

public class VirtualBookshelfListDialog extends DialogFragment {
    public static String TAG = VirtualBookshelfListDialog.class.getSimpleName();

    /**
     * Assigned by the subclass once the view exists and cleared when the view is destroyed.
     * bindListAdapter needs it to be set.
     */
    ListView list;
    /**
     * Assigned in the subclass's init_ before onCreate runs here, so sync responses can reload it
     * even before the list view exists.
     */
    VirtualBookshelfListAdapter listAdapter;

    ValnoTraDBHelper dbHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed so that only the custom layout is shown. Android requires this
        // request before the dialog's content is set, and that content is set after this method
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style when it creates the dialog, so the style has to be set
        // here, before onCreateDialog runs.
        setStyle(STYLE_NORMAL, R.style.VirtualBookshelfDialogStyle);

        dbHelper = ValnoTraDBHelper.getInstance();

        // Otto finds the @Subscribe method on this anonymous object. A separate object is used so
        // that only it, and not the whole fragment, is registered on the bus.
        bookshelvesResponseListener = new Object() {
            @Subscribe
            public void onFetchBookshelvesResponse(SyncBookshelvesRequestEvent.Response event) {
                // The local database is brought in line with the fetched bookshelves before the
                // adapter reloads, so the list shows the synced data.
                dbHelper.syncBookshelves(event.bookshelves);
                refreshList();
            }
        };
        // Registration comes before the post below, so a response delivered straight away is not
        // missed. It is undone in onDestroy.
        BusProvider.getInstance().register(this.bookshelvesResponseListener);
        BusProvider.getInstance().post(new SyncBookshelvesRequestEvent.Request(VirtualBookshelfEntity.class));
    }

    /**
     * Runs from the subclass's onViewChanged after list has been looked up. Edit and delete taps
     * on a row go to clickItemEdit and clickItemDelete, while plain row taps are handled by the
     * subclass's item click listener.
     */
    void bindListAdapter() {
        list.setAdapter(listAdapter);
        listAdapter.setItemEditClickListener(new VirtualBookshelfListAdapter.OnItemActionClickListener() {
            @Override
            public void onItemActionClick(VirtualBookshelfEntity bookshelf) {
                clickItemEdit(bookshelf);
            }
        });
        listAdapter.setItemDeleteClickListener(new VirtualBookshelfListAdapter.OnItemActionClickListener() {
            @Override
            public void onItemActionClick(VirtualBookshelfEntity bookshelf) {
                clickItemDelete(bookshelf);
            }
        });
    }

    void clickedOutside() {
        this.dismiss();
    }

    void clickCreate() {
        // The create dialog is shown through the activity's fragment manager, so it stays up after
        // this dialog is dismissed on the next lines.
        HomeActivity activity = (HomeActivity)this.getActivity();
        if (activity != null) {
            DialogFragment createDialog = new VirtualBookshelfCreateDialog_();
            createDialog.show(activity.getSupportFragmentManager(), "vitual_bookshelf_create_dialog");
        }
        this.dismiss();
    }

    void clickItem(VirtualBookshelfEntity bookshelf) {
        BookshelfPresenter.getInstance().selectVirtualBookshelf(bookshelf);
        this.dismiss();
    }

    void clickItemEdit(VirtualBookshelfEntity bookshelf) {
        // A bookshelf without an id cannot be edited, so the tap is ignored and the list stays
        // open.
        if (bookshelf.getId() == null) {
            return;
        }

        HomeActivity activity = (HomeActivity)this.getActivity();
        if (activity != null) {
            DialogFragment updateDialog = new VirtualBookshelfUpdateDialog_();
            Bundle args = new Bundle();
            // The key "bookshelf" has to match the key VirtualBookshelfUpdateDialog reads in
            // onCreate. The entity is passed as a Serializable.
            args.putSerializable("bookshelf", bookshelf);
            updateDialog.setArguments(args);
            updateDialog.show(activity.getSupportFragmentManager(), "vitual_bookshelf_update_dialog");
        }
        // This dialog closes. The update dialog opens a new list dialog again in its onDismiss.
        this.dismiss();
    }

    void clickItemDelete(final VirtualBookshelfEntity bookshelf) {
        // A bookshelf without an id cannot be deleted, and without a context no confirmation can
        // be built, so both cases do nothing.
        if (bookshelf.getId() == null) {
            return;
        }

        if (getContext() == null)
            return;

        AlertDialog dialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        dialogBuilder.setTitle("Delete Bookshelf");
        // For a bookshelf named Sci-Fi the message reads: Are you sure you want to delete the
        // “Sci-Fi” bookshelf?
        dialogBuilder.setMessage("Are you sure you want to delete the \u201c" + bookshelf.getName() + "\u201d bookshelf?");
        dialogBuilder.setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The delete is soft, so it is recorded locally and the list refreshes at
                        // once.
                        dbHelper.softDeleteBookshelf(bookshelf);

                        refreshList();
                        // request a bookshelf sync after the soft delete
                        BusProvider.getInstance().post(new SyncBookshelvesRequestEvent.Request(VirtualBookshelfEntity.class));
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so the bus does not keep delivering responses to
        // a destroyed dialog.
        BusProvider.getInstance().unregister(this.bookshelvesResponseListener);
        super.onDestroy();
    }

    private Object bookshelvesResponseListener;

    /**
     * The adapter reloads its data first and then tells the ListView to redraw. The subclass
     * overrides this to run on the UI thread.
     */
    void refreshList() {
        listAdapter.refresh();
        listAdapter.notifyDataSetChanged();
    }
}
