/*
 * Queries the shared image collection through the content resolver and turns each row into a
 * BookItem holding its content URI and size, and asks the package manager whether a package is
 * installed.
 */
package app.keystore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

// The device's images, newest first, and whether a package is installed
final class ShelfStore {
    private final Context context;

    ShelfStore(Context context) {
        this.context = context;
    }

    List<BookItem> loadItems() {
        List<BookItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor counts as no rows, so the list comes back empty.
            while (cursor != null && cursor.moveToNext()) {
                // The item's URI is the collection URI with the row's id appended as the last path
                // segment, for example id 42 gives the collection URI followed by /42.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
                items.add(new BookItem(uri.toString(), cursor.getLong(1)));
            }
        } catch (SecurityException e) {
            // Without the storage permission the shelf shows only the given items.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
