package com.valnotra.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
