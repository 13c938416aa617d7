/*
 * Shows a launcher screen whose buttons open the reader home, sign out, open one fixed bookshelf
 * book, open an app catalogue, or start one of two other apps. After the views are bound,
 * initViews reveals the two app buttons only when PackageManager finds a launch intent for them,
 * and the book button only when the database finds the book. Each click handler repeats its own
 * check instead of reusing that earlier result. Sign-out clears the session, opens login, posts
 * SignOutEvent on the shared bus and finishes this screen.
 */
package com.valnotra.android.reader.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import app.keystore.SessionManager;

@EActivity(R.layout.activity_launcher)
public class LauncherActivity extends FragmentActivity {

    private final static String LEARNINGHUB_PACKAGE_NAME = "online.learninghub";
    private final static String CHEETAH_PACKAGE_NAME = "org.nativescript.cheetahbook";

    /**
     * Fixed book id looked up in the local bookshelf database by both isOpenBookAvailable and
     * clickOpenBook.
     */
    private final static int OPEN_BOOK_ID = 1055185;

    @ViewById(R.id.launcher_open_book) View openBook;
    @ViewById(R.id.launcher_learninghub) View learningHub;
    @ViewById(R.id.launcher_cheetah) View cheetah;
    @ViewById(R.id.launcher_sign_out) View signOut;

    @Click(R.id.launcher_valnotra)
    void clickValnoTra() {
        // Skips navigation if the activity is already finishing, so a late tap does not start a
        // new screen.
        if (!isFinishing()) {
            startActivity(new Intent(this, HomeActivity_.class));
        }
    }

    @Click(R.id.launcher_sign_out)
    void clickSignOut() {
        // The session is cleared before the login screen starts, and finish() runs last so this
        // launcher is removed from the back stack.
        if (!isFinishing()) {
            SessionManager.clearSession(LauncherActivity.this);
            startActivity(new Intent(this, LoginActivity_.class));
            BusProvider.getInstance().post(new SignOutEvent());
            finish();
        }
    }

    @Click(R.id.launcher_learninghub)
    void clickLearningHub() {
        launchApp(LEARNINGHUB_PACKAGE_NAME);
    }

    @Click(R.id.launcher_cheetah)
    void clickCheetah() {
        launchApp(CHEETAH_PACKAGE_NAME);
    }

    @Click(R.id.launcher_open_book)
    void clickOpenBook() {
        BookshelfEntity book = ValnoTraDBHelper.getInstance().getBookByBookId(OPEN_BOOK_ID);
        // A null result means the book is not in the local database, so the user gets a toast
        // instead of the pre-reader screen.
        if (book != null) {
            Intent intent = new Intent(this, PreReaderActivity_.class);
            intent.putExtra("book", book);
            startActivity(intent);
        } else {
            Toast.makeText(this, "The book is not available.", Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.launcher_other_resources)
    void clickOtherResources() {
        startActivity(new Intent(this, AppCatalogActivity_.class));
    }

    @AfterViews
    void initViews() {
        // Visibility is only ever set to VISIBLE here and never hidden, so the starting state of
        // these buttons comes from the layout.
        if (isPackageInstalled(LEARNINGHUB_PACKAGE_NAME)) {
            learningHub.setVisibility(View.VISIBLE);
        }
        if (isPackageInstalled(CHEETAH_PACKAGE_NAME)) {
            cheetah.setVisibility(View.VISIBLE);
        }
        if (isOpenBookAvailable()) {
            openBook.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        // Returns true only when the package has a launch intent, so an installed app with no
        // launcher entry counts as absent.
        Intent intent = pm.getLaunchIntentForPackage(packagename);

        return intent != null;
    }

    private void launchApp(String packagename) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packagename);
        // Does nothing, without any message, when no launch intent exists.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private boolean isOpenBookAvailable() {
        BookshelfEntity book = ValnoTraDBHelper.getInstance().getBookByBookId(OPEN_BOOK_ID);
        return book != null;
    }
}
