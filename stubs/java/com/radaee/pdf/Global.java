// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

/** The engine's process-wide settings: its temporary folder and the default view mode. */
public class Global {
    /** Folder for the engine's temporary files, set by Init. */
    public static String tmp_path;
    /** The view mode a reader opens with (the readers choose 0, 3 or 6). */
    public static int def_view = 0;

    public static void Init(Context context) {
        File dir = new File(context.getCacheDir(), "pdf_tmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
    }

    /** Deletes the temporary files. */
    public static void RemoveTmp() {
        File[] files = tmp_path == null ? null : new File(tmp_path).listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
