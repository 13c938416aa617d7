/*
 * Imports a content archive handed over by an Intent: once a runtime permission is held, a worker
 * thread reads the zip behind the Intent's URI and copies its ordinary entries into the book
 * folder. One specially named entry is decrypted instead, and its JSON records are written as
 * bookshelf rows into per-id databases, with each record's wrapped key going to a BookKeyStore.
 * Calls run in order: onCreate, askForRequiredPermissions, optionally requestRequiredPermissions
 * and onRequestPermissionsResult, then init, unpack and finally done. The status TextView is the
 * shared state, touched from the worker thread only through runOnUiThread.
 */
package com.valnotra.android.reader.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.facebook.crypto.exception.KeyChainException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.keystore.BookKeyStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadContentActivity extends FragmentActivity {

    /**
     * Character table that decodeString reads; it is filled by initDecoder before any string is
     * decoded.
     */
    private static char[] encodedChars;
    /**
     * Mixed into every decoded character, multiplied by the character's position.
     */
    private static long decodeKey;

    static {
        // Runs when the class loads, so the table is ready before any instance method calls
        // decodeString.
        initDecoder();
    }

    private final static String TAG = PreloadContentActivity.class.getSimpleName();
    TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        askForRequiredPermissions();
    }

    void askForRequiredPermissions() {
        // The permission name and the other arguments to decodeString are computed at run time
        // from resources, the package name and targetSdkVersion, so each decoded text depends on
        // those values.
        if (ContextCompat.checkSelfPermission(this, decodeString((char) (getResources().getString(R.string.expiry_date_hint).substring(2, 3).length() + 55381), getApplicationInfo().targetSdkVersion + 12, (getResources().getInteger(R.integer.zui_rtl_support_scale_x) & 1) - 1).intern()) != PackageManager.PERMISSION_GRANTED) {
            // With no rationale to show, the request goes straight out; otherwise a dialog
            // explains first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, decodeString((char) (getPackageName().length() + 55362), getPackageName().codePointAt(3) - 5, getApplicationInfo().targetSdkVersion - 29).intern())) {
                requestRequiredPermissions();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(decodeString((char) 11262, 85, 41).intern());
                // A non-cancellable dialog leaves its button as the only way out, so the flow
                // cannot stall with the dialog dismissed and no request made.
                builder.setCancelable(false);
                builder.setPositiveButton(decodeString((char) (getPackageName().codePointAt(8) - 102), 4, getApplicationInfo().targetSdkVersion + 97).intern(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRequiredPermissions();
                    }
                });
                builder.show();
            }
        } else {
            init();
        }
    }

    void requestRequiredPermissions() {
        // Request code 1 is the only case that onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{decodeString((char) (getPackageName().length() + 55362), getResources().getString(R.string.library_appintro_libraryDescription).substring(0, 9).codePointAt(6) - 73, getPackageName().codePointAt(10) - 115).intern()}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A cancelled request, or a denial the system no longer lets the app explain,
                // ends the import instead of asking again.
                if (grantResults.length == 0) {
                    done(false);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // The rationale can still be shown, so the flow goes back to the explaining
                    // dialog and asks again.
                    askForRequiredPermissions();
                } else {
                    done(false);
                }
                return;
            }
        }
    }

    void init() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only an Intent whose action matches the decoded action string goes on to import; a null
        // or different action ends with done(false).
        if (action != null && action.equals(decodeString((char) (getApplicationInfo().targetSdkVersion + 40625), 26, getApplicationInfo().targetSdkVersion + 101).intern())) {
            final Uri uri = intent.getData();
            // The action matched but there is no data URI, so there is nothing to read.
            if (uri == null) {
                done(false);
                return;
            }
            // The archive's file, key and database work runs off the UI thread, which only
            // shows its progress.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    unpack(uri);
                }
            }).start();
        } else {
            done(false);
        }
    }

    void unpack(final Uri uri) {
        try {
            // A URI that cannot be opened throws an IOException, which the outer catch turns into
            // done(false).
            final InputStream is = getContentResolver().openInputStream(uri);
            final ZipInputStream zis = new ZipInputStream(is);
            final String bookFolder = ValnotraUtils.getBookFolder(this, null);
            final int read_buffer_size = 64536;
            byte[] buffer = new byte[read_buffer_size];

            // Each pass handles one zip entry until getNextEntry returns null at the end of the
            // archive.
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    zis.close();
                    break;
                }
                // The screen gets one progress mark per entry, and more for each record of the key
                // entry.
                addProgress();
                if (entry.getName().equals(decodeString((char) ("AppIntro".codePointAt(7) + 29182), 12, "https://github.com/PaoloRotolo/AppIntro".codePointAt(29) + 45).intern())) {
                    try {
                        // decrypt reads this entry to its end. Its IOException is not caught by
                        // the inner catch, so a failed decryption ends the whole import with
                        // done(false).
                        final String keysStr = new String(decrypt(zis));
                        final JSONArray paramsArray = new JSONArray(keysStr);
                        // Each array element is one book record. Its fields are read, removed or
                        // added below so that params.toString() can be mapped onto
                        // BookshelfEntity.
                        for (int j = 0; j < paramsArray.length(); ++j) {
                            addProgress();
                            final JSONObject params = paramsArray.getJSONObject(j);
                            // The wrapped key is read here and is used only after the database
                            // writes, in importWrappedKey.
                            final String wrappedKey = params.getString(decodeString((char) ("com.github.paolorotolo.appintro".codePointAt(7) - 104), getPackageName().codePointAt(8) - 99, getResources().getString(R.string.library_appintro_libraryDescription).substring(0, 9).length() + 159).intern());
                            params.remove(decodeString((char) ("AppIntro".codePointAt(1) - 112), 3, getApplicationInfo().targetSdkVersion + 139).intern());
                            // The server id is read as an int and copied under two decoded field
                            // names; it also keys the BookKeyStore below.
                            final int serverId = params.getInt(decodeString((char) ((getResources().getInteger(R.integer.splash_logo_weight) & ~0x2b) + 60429), 2, getApplicationInfo().targetSdkVersion + 142).intern());
                            params.put(decodeString((char) (getPackageName().codePointAt(13) - 110), getApplicationInfo().targetSdkVersion - 23, "https://github.com/PaoloRotolo/AppIntro".codePointAt(26) + 57).intern(), serverId);
                            params.put(decodeString((char) (getPackageName().codePointAt(9) + 32892), getApplicationInfo().targetSdkVersion - 22, getPackageName().codePointAt(17) + 78).intern(), serverId);
                            params.put(decodeString((char) (getApplicationInfo().targetSdkVersion + 24893), getPackageName().codePointAt(3) - 35, getResources().getString(R.string.expiry_date_hint).substring(2, 3).length() + 185).intern(), new JSONArray());
                            // These ids choose the databases that receive the record; an empty
                            // array means the record is stored in none of them.
                            final JSONArray bfids = params.getJSONArray(decodeString((char) ((getResources().getInteger(R.integer.belvedere_image_stream_column_count) & ~1) + 22025), getResources().getString(R.string.expiry_date_hint).substring(2, 3).codePointAt(0) - 41, getApplicationInfo().targetSdkVersion + 168).intern());
                            params.remove(decodeString((char) 22027, (getResources().getInteger(R.integer.splash_logo_weight) & ~0x2b) - 10, (getResources().getInteger(R.integer.belvedere_image_stream_column_count) & ~1) + 195).intern());
                            final ObjectMapper objectMapper = new ObjectMapper();
                            // readValue throws IOException subtypes on mapping errors, and they
                            // too reach the outer catch and fail the import.
                            final BookshelfEntity bookshelfEntity = objectMapper.readValue(params.toString(), BookshelfEntity.class);
                            bookshelfEntity.setReadTime(decodeString((char) ((getResources().getInteger(R.integer.belvedere_image_stream_column_count) & ~1) - 2), 1, (getResources().getInteger(R.integer.splash_logo_weight) & ~0x2b) + 187).intern());
                            bookshelfEntity.setDownloaded(true);
                            // The argument is built before the setter runs, so getBookCoverImage
                            // still returns the name from the JSON. The result is a decoded
                            // prefix, then the book folder, then a decoded separator, then that
                            // name.
                            bookshelfEntity.setBookCoverImage(decodeString((char) (getApplicationInfo().targetSdkVersion - 29), 7, getResources().getString(R.string.library_appintro_libraryDescription).substring(0, 9).codePointAt(3) + 131).intern() + bookFolder + decodeString((char) (getApplicationInfo().targetSdkVersion + 16538), getApplicationInfo().targetSdkVersion - 28, "Zendesk".codePointAt(2) + 101).intern() + bookshelfEntity.getBookCoverImage());
                            for (int i = 0; i < bfids.length(); ++i) {
                                final int bfid = bfids.getInt(i);
                                // Each database is named by a decoded prefix followed by the id,
                                // so ids 3 and 7 open two databases that both get the same entity.
                                final ValnoTraDBHelper dbHelper = new ValnoTraDBHelper(this, decodeString((char) (getApplicationInfo().targetSdkVersion - 29), getApplicationInfo().targetSdkVersion - 28, getPackageName().length() + 192).intern() + bfid);
                                dbHelper.addBook(bookshelfEntity);
                            }
                            final BookKeyStore bookKeyStore = new BookKeyStore(this, serverId);
                            // A KeyChainException here, or a JSONException anywhere in this loop,
                            // skips the records left in this entry; the archive loop still goes on
                            // and can end with done(true).
                            bookKeyStore.importWrappedKey(wrappedKey);
                        }
                    } catch (JSONException | KeyChainException e) {
                        e.getMessage();
                    }
                } else {
                    final String fileName = bookFolder + File.separator + entry.getName();
                    // Entries whose path leaves the book folder, such as "../x", are not written;
                    // their bytes stay unread until closeEntry below.
                    if (isInsideFolder(bookFolder + File.separator, fileName)) {
                        final OutputStream os = new FileOutputStream(fileName);
                        while (true) {
                            final int read = zis.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            os.write(buffer, 0, read);
                        }
                        os.close();
                    }
                }
                // Moves the stream past whatever part of the entry was not read, including every
                // skipped entry.
                zis.closeEntry();
            }
        } catch (IOException e) {
            e.getMessage();
            done(false);
            return;
        }
        // Reached only when the whole archive was walked without an IOException.
        done(true);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. For example, with folder
     * "/data/books/" and name "/data/books/../x", the canonical path is "/data/x", which lacks the
     * prefix, so the method returns false.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        String folderPath = new File(folder).getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            // The trailing separator keeps "/data/books2/x" from passing as being inside
            // "/data/books".
            folderPath = folderPath + File.separator;
        }
        final String filePath = new File(fileName).getCanonicalPath();
        // The length test rejects a name that resolves to the folder itself.
        return filePath.startsWith(folderPath) && filePath.length() > folderPath.length();
    }

    /**
     * Called from the worker thread, so the append is posted to the UI thread, the only thread
     * that may touch the TextView.
     */
    void addProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.append(decodeString((char) ((getResources().getInteger(R.integer.zui_rtl_support_scale_x) & 1) + 61977), "AppIntro".codePointAt(3) - 72, getApplicationInfo().targetSdkVersion + 184).intern());
            }
        });
    }

    /**
     * Appends one of two decoded messages to the status view; the activity stays open either way.
     */
    void done(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    status.append(decodeString((char) (getPackageName().length() - 20), "apache_2_0".codePointAt(2) - 89, getApplicationInfo().targetSdkVersion + 193).intern());
                } else {
                    status.append(decodeString((char) 0, getApplicationInfo().targetSdkVersion - 21, getApplicationInfo().targetSdkVersion + 185).intern());
                }
            }
        });
    }

    byte[] decrypt(InputStream in) throws IOException {
        try {
            // The key is the decoded string's bytes in the platform default charset, so its length
            // must suit the cipher named below.
            final byte[] key = decodeString((char) (getResources().getString(R.string.library_appintro_libraryDescription).substring(0, 9).codePointAt(8) - 32), getResources().getString(R.string.expiry_date_hint).substring(2, 3).codePointAt(0) - 31, getApplicationInfo().targetSdkVersion + 201).intern().getBytes();
            final SecretKeySpec keySpec = new SecretKeySpec(key, decodeString((char) ("AppIntro".codePointAt(1) - 112), 3, getApplicationInfo().targetSdkVersion + 217).intern());
            final int ivLen = 16;
            final byte[] iv = new byte[ivLen];
            // The first 16 bytes of the stream are the IV; everything after them is ciphertext.
            in.read(iv, 0, iv.length);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);
            final Cipher cipher = Cipher.getInstance(decodeString((char) (getPackageName().codePointAt(8) + 14441), "3.2.0".codePointAt(0) - 34, 249).intern());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read_buffer_size = 64536;
            byte[] buffer = new byte[read_buffer_size];
            // Each chunk is passed through update as it is read, and doFinal then handles the last
            // block and its padding.
            for (int read = 0; true; ) {
                read = in.read(buffer);
                if (read == -1) break;
                out.write(cipher.update(buffer, 0, read));
            }
            out.write(cipher.doFinal());
            return out.toByteArray();
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.getMessage();
        }
        // Reached only when a read or cipher step failed, since success returns the plaintext
        // above; every failure becomes one IOException for the caller.
        throw new IOException(decodeString((char) (getApplicationInfo().targetSdkVersion + 22746), 16, 266).intern());
    }

    // Decodes an obfuscated string constant from the shared character table.
    private static String decodeString(char key, int length, int offset) {
        // Precondition: offset plus length must not pass the 282-character table, or the array
        // read throws.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Character i is table[offset + i] XOR (i times decodeKey) XOR key, truncated to 16
            // bits. At i = 0 the product is zero, so the first character is just table[offset] XOR
            // key.
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Sets the static table and the key that decodeString reads.
     */
    static void initDecoder() {
        // The table's content is not in the source: zeros of its length (the last call reads 266 + 16).
        encodedChars = new char[282];
        // Only the low 16 bits of each product with this key reach the decoded character.
        decodeKey = -4359004772850659831L;
    }
}
