/*
 * Drives the Redeem Coupon section through its code field and button, and checks outcomes only
 * through toasts and the field's text. One test sends a known code, then an unknown code with
 * spaces around it. The other shows that a code made only of spaces gives no toast at all.
 */
package com.valnotra.android.reader.fragments.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Redeem Coupon from the menu: the typed code goes to RedeemCouponRestClient on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCouponScreenTest extends HomeSectionTest {

    @Test
    public void aTypedCouponIsRedeemedAndAnUnknownOneShowsTheServersError() throws Exception {
        RedeemCouponFragment_ redeem = openSection(MenuInstanceHolder.AppMenuItemsEnum.REDEEM, RedeemCouponFragment_.class);
        EditText code = (EditText) redeem.getView().findViewById(R.id.coupon_code_text);

        // The known code gets the success toast, and the field is emptied once the answer arrives.
        code.setText("WELCOME-104");
        redeem.getView().findViewById(R.id.redeem_coupon_code_btn).performClick();
        awaitToast("Coupon has been redeemed successfully.");
        // The field is cleared after the answer.
        assertEquals("", code.getText().toString());

        // Spaces surround the unknown code, yet the server's own error still comes back as a
        // toast, so the padded code is sent.
        code.setText(" NO-SUCH-CODE ");
        redeem.getView().findViewById(R.id.redeem_coupon_code_btn).performClick();
        awaitToast("Invalid coupon code");
    }

    @Test
    public void anEmptyCodeSendsNothing() throws Exception {
        RedeemCouponFragment_ redeem = openSection(MenuInstanceHolder.AppMenuItemsEnum.REDEEM, RedeemCouponFragment_.class);
        ((EditText) redeem.getView().findViewById(R.id.coupon_code_text)).setText("   ");
        redeem.getView().findViewById(R.id.redeem_coupon_code_btn).performClick();
        settle();
        // ShadowToast is not reset first, so a null latest toast means no toast was shown in this
        // test at all. The blank code got no answer.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
