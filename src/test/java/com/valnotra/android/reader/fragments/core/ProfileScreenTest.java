package com.valnotra.android.reader.fragments.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.model.Token;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile from the menu: it is loaded and saved through the hidden main client, so loading
 * and each save stop there, and the preferences that a save mirrors stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends HomeSectionTest {

    @Test
    public void theProfileLoadStopsAtTheHiddenClientAndTheSettingsPaneOpensAndCloses() throws Exception {
        ProfileFragment_ profile = openSection(MenuInstanceHolder.AppMenuItemsEnum.PROFILE, ProfileFragment_.class);
        // Both loads fail at the main client: once both have finished, the wait dialog closes and
        // their error shows. Nothing is filled in.
        awaitToast("Error happened, try again please");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) profile.getView().findViewById(R.id.profile_user_name)).getText().toString());

        View left = profile.getView().findViewById(R.id.profile_left_side);
        View right = profile.getView().findViewById(R.id.profile_right_side);
        home.findViewById(R.id.profile_setting_button).performClick();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        // Back returns to the profile side first.
        home.onBackPressed();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void savedPrivacySettingsAndKindleAddressStopAtTheHiddenClientAndLeaveThePreferences() throws Exception {
        ProfileFragment_ profile = openSection(MenuInstanceHolder.AppMenuItemsEnum.PROFILE, ProfileFragment_.class);
        ValnotraPrefs_ prefs = new ValnotraPrefs_(app);

        ShadowToast.reset();
        ((CheckBox) profile.getView().findViewById(R.id.books_public_by_default_checkbox)).setChecked(true);
        profile.getView().findViewById(R.id.profile_settings_save).performClick();
        // The save fails at the main client with no HTTP status: the code's general message.
        awaitToast("Error happened, try again please");
        assertFalse(prefs.areBooksPublic().get());

        ShadowToast.reset();
        ((EditText) profile.getView().findViewById(R.id.connections_tab_kindle_mail)).setText("ada@kindle.example");
        profile.getView().findViewById(R.id.save_settings_connections_tab_button).performClick();
        awaitToast("Error happened, try again please");
        assertEquals("", prefs.kindleEmailAddress().get());
    }

    @Test
    public void aPaymentUpdateThatTheServerRefusesClosesTheWaitDialogAndSaysSo() throws Exception {
        openSection(MenuInstanceHolder.AppMenuItemsEnum.PROFILE, ProfileFragment_.class);
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // As submitCard does before Stripe's token comes back.
            home.showWaitDialog(false, 1117);
            Dialog wait = ShadowDialog.getLatestDialog();
            ShadowToast.reset();
            // Stripe can't be reached here, so its token is handed on as its callback would.
            Method update = HomeActivity.class.getDeclaredMethod("updatePaymentInformation", Token.class, LibraryBookEntity.class);
            update.setAccessible(true);
            update.invoke(home, new Token("tok_card", Token.TYPE_CARD, false, new Date(), false), null);

            // The update stops at the main client.
            awaitToast("Payment info submission failed.");
            assertFalse(wait.isShowing());
            assertTrue(uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aPaymentCardThatStripeRejectsKeepsTheCardDialogOpen() throws Exception {
        ProfileFragment_ profile = openSection(MenuInstanceHolder.AppMenuItemsEnum.PROFILE, ProfileFragment_.class);
        profile.getView().findViewById(R.id.profile_add_payment_btn).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("bank_card_info_dialog") != null);
        DialogFragment cardDialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bank_card_info_dialog");
        Dialog dialog = cardDialog.getDialog();
        String[] parts = {"1234", "5678", "9012", "3456"};
        int[] boxes = {R.id.card_number_part1, R.id.card_number_part2, R.id.card_number_part3, R.id.card_number_part4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(parts[i]);
        }
        ((EditText) dialog.findViewById(R.id.card_expiry_month)).setText("12");
        ((EditText) dialog.findViewById(R.id.card_expiry_year)).setText("30");
        ((EditText) dialog.findViewById(R.id.card_cvv)).setText("123");
        ShadowToast.reset();

        dialog.findViewById(R.id.btnProceed).performClick();
        // Stripe's Card check fails this number (its Luhn sum is wrong), so nothing is submitted.
        awaitToast("Invalid card info. Please check and try again.");
        assertTrue(dialog.isShowing());
    }
}
