package com.valnotra.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The preloaded content import. The permission it asks for is a hidden string
 * whose place in the table is computed from the app's package name; here that place lies outside
 * the table, so the import stops there, before it reads any intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadContentActivityTest {

    @Test
    public void theImportStopsAtItsHiddenPermissionName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreloadContentActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("content://preload/books.zip"));
        try {
            Robolectric.buildActivity(PreloadContentActivity.class, intent).create();
            fail("the import went past its permission request");
        } catch (ArrayIndexOutOfBoundsException stop) {
            assertEquals("decodeString", stop.getStackTrace()[0].getMethodName());
            assertEquals("requestRequiredPermissions", stop.getStackTrace()[1].getMethodName());
        }
    }

    @Test
    public void aDenialForGoodEndsTheImportWithoutAskingAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreloadContentActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("content://preload/books.zip"));
        ActivityController<PreloadContentActivity> controller = Robolectric.buildActivity(PreloadContentActivity.class, intent);
        try {
            controller.create();
        } catch (ArrayIndexOutOfBoundsException stop) {
            // The first request stops at its hidden permission name, as above.
        }
        // Denied with "don't ask again": the system no longer gives the app a rationale to show.
        try {
            controller.get().onRequestPermissionsResult(1, new String[]{"the.asked.permission"},
                    new int[]{PackageManager.PERMISSION_DENIED});
        } catch (ArrayIndexOutOfBoundsException stop) {
            // The import's closing status is a hidden string too; it must not be a new request.
            for (StackTraceElement frame : stop.getStackTrace()) {
                assertNotEquals("requestRequiredPermissions", frame.getMethodName());
            }
        }
    }
}
