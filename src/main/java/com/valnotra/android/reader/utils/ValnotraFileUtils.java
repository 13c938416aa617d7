/*
 * Static file helpers that report failure through their return values instead of exceptions:
 * copying one path to another, deleting a path, and saving an input stream to a path. The copy and
 * save methods delete any existing target, create it anew and move the data 1024 bytes at a time.
 * Both close their streams quietly on success and on failure.
 */
package com.valnotra.android.reader.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ValnotraFileUtils
{
    private static final String TAG;
    
    static {
        TAG = ValnotraFileUtils.class.getSimpleName();
    }
    
    public static boolean copyToFile(final String s, final String s2) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            final File file = new File(s);
            // Opening the source first means a missing source fails before the existing
            // destination is deleted.
            fileInputStream = new FileInputStream(file);
            final File file2 = new File(s2);
            if (file2.exists()) {
                file2.delete();
            }
            // If the destination cannot be created, false is returned; the output stream is still
            // null here, so its close throws and that is swallowed.
            if (!file2.createNewFile()) {
                try {
                    fileInputStream.close();
                }
                catch (Exception ex) {}
                try {
                    fileOutputStream.close();
                }
                catch (Exception ex2) {}
                return false;
            }
            fileOutputStream = new FileOutputStream(file2);
            final byte[] b = new byte[1024];
            while (true) {
                final int read = fileInputStream.read(b);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(b, 0, read);
            }
            try {
                fileInputStream.close();
            }
            catch (Exception ex3) {}
            try {
                fileOutputStream.close();
            }
            catch (Exception ex4) {}
            return true;
        }
        catch (Exception ex5) {
            try {
                ex5.getMessage();
                try {
                    fileInputStream.close();
                }
                catch (Exception ex6) {}
                try {
                    fileOutputStream.close();
                }
                catch (Exception ex7) {}
                return false;
            }
            finally {
                try {
                    fileInputStream.close();
                }
                catch (Exception ex8) {}
                try {
                    fileOutputStream.close();
                }
                catch (Exception ex9) {}
            }
        }
    }
    
    /**
     * A missing file is ignored and any error from the delete is swallowed, so callers get no sign
     * of failure.
     */
    public static void deleteFile(final String pathname) {
        try {
            final File file = new File(pathname);
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * The caller keeps ownership of inputStream: it is read to the end but never closed here.
     */
    public static boolean inputStreamToFile(final InputStream inputStream, final String pathname) {
        OutputStream outputStream = null;
        try {
            final File file = new File(pathname);
            // mkdirs makes the whole path, its last part included, as directories so the parents
            // exist; the delete below then removes that empty leaf directory, or an older file,
            // before createNewFile makes the real file.
            file.mkdirs();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            final byte[] b = new byte[1024];
            while (true) {
                final int read = inputStream.read(b);
                if (read == -1) {
                    break;
                }
                outputStream.write(b, 0, read);
                outputStream.flush();
            }
            try {
                outputStream.close();
            }
            catch (Exception ex) {}
            return true;
        }
        catch (Exception ex2) {
            try {
                ex2.getMessage();
                final StringBuilder sb = new StringBuilder("Exception on inputStreamToFile: ");
                sb.append(ex2.getMessage());
                sb.append("\n");
                sb.append(Log.getStackTraceString(ex2));
                ValnotraUtils.logAnswersMessage(sb.toString());
            }
            finally {
                try {
                    outputStream.close();
                }
                catch (Exception ex3) {}
            }
            return false;
        }
    }
}
