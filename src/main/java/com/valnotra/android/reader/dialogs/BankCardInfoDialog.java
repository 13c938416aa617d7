/*
 * Collects a card number split across four input groups, an expiry month, a two-digit year and a
 * CVV for one book, builds a Stripe Card from them and hands it with the book to the hosting
 * HomeActivity_. newInstance stores the book in a static field that onCreateDialog copies into
 * bookItem, so newInstance must run before the dialog is shown. Text watchers on the four groups
 * push focus forward when a group reaches four characters, and the focus listener pulls focus back
 * to an incomplete earlier group. beforeDismiss detaches the watchers before either button
 * dismisses the dialog.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.stripe.android.model.Card;

public class BankCardInfoDialog extends DialogFragment implements View.OnFocusChangeListener {

    /**
     * Shared by all instances; each newInstance call overwrites it, and onCreateDialog reads
     * whatever was set last.
     */
    private static LibraryBookEntity book;
    private LibraryBookEntity bookItem = null;
    private GothamFontEdittext cardNumPart1,cardNumPart2,cardNumPart3,cardNumPart4;
    private GothamFontEdittext expiryMonth,expiryYear,cvvCode;

    public static BankCardInfoDialog newInstance(LibraryBookEntity book){
        BankCardInfoDialog.book = book;
        return new BankCardInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        bookItem = book;
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.card_info_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final GothamFontButton cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Dismisses only while the host activity is attached and not finishing.
                if (activity != null && !activity.isFinishing()) {
                    // Watchers are removed before dismiss so their focus-moving callbacks stop
                    // reacting once the dialog is closing.
                    beforeDismiss();
                    dismiss();
                }
            }
        });
        Button proceed = dialog.findViewById(R.id.btnProceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when validateCard succeeded; on failure a message is shown and the
                // fields stay open for correction.
                if(validateCard()) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        beforeDismiss();
                        dismiss();
                    }
                }
            }
        });
        cardNumPart1 = dialog.findViewById(R.id.card_number_part1);
        cardNumPart2 = dialog.findViewById(R.id.card_number_part2);
        cardNumPart3 = dialog.findViewById(R.id.card_number_part3);
        cardNumPart4 = dialog.findViewById(R.id.card_number_part4);
        expiryMonth = dialog.findViewById(R.id.card_expiry_month);
        expiryYear = dialog.findViewById(R.id.card_expiry_year);
        cvvCode = dialog.findViewById(R.id.card_cvv);
        // Only the four number groups get watchers and the focus listener; the expiry and CVV
        // fields get neither.
        cardNumPart1.addTextChangedListener(tw1);
        cardNumPart2.addTextChangedListener(tw2);
        cardNumPart3.addTextChangedListener(tw3);
        cardNumPart4.addTextChangedListener(tw4);

        cardNumPart1.setOnFocusChangeListener(this);
        cardNumPart2.setOnFocusChangeListener(this);
        cardNumPart3.setOnFocusChangeListener(this);
        cardNumPart4.setOnFocusChangeListener(this);
        return dialog;
    }

    /**
     * Each removal has its own try so a failure on one group cannot leave the later watchers
     * attached.
     */
    private void beforeDismiss() {
        try {
            cardNumPart1.removeTextChangedListener(tw1);
        } catch (Exception ignored) { }
        try {
            cardNumPart2.removeTextChangedListener(tw2);
        } catch (Exception ignored) { }
        try {
            cardNumPart3.removeTextChangedListener(tw3);
        } catch (Exception ignored) { }
        try {
            cardNumPart4.removeTextChangedListener(tw4);
        } catch (Exception ignored) { }
    }

    /**
     * Each watcher passes its own group, the one before and the one after; the first group has no
     * previous group and the last has no next one.
     */
    TextWatcher tw1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            cardNumberFillWatcher(cardNumPart1,null,cardNumPart2);
        }
    };
    TextWatcher tw2 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            cardNumberFillWatcher(cardNumPart2,cardNumPart1,cardNumPart3);
        }
    };
    TextWatcher tw3 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            cardNumberFillWatcher(cardNumPart3,cardNumPart2,cardNumPart4);
        }
    };
    TextWatcher tw4 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            cardNumberFillWatcher(cardNumPart4,cardNumPart3,null);
        }
    };
    /**
     * Moves focus only when the current group holds exactly four characters and a next group
     * exists, so typing the fourth digit of group 2 jumps to group 3, while group 4 keeps focus.
     */
    private void cardNumberFillWatcher(View current, View prev, View next) {
        if(4 == getViewTextLength(current)){
            if(null != next) {
                next.requestFocus();
            }
        }
    }

    /**
     * When an empty group 2, 3 or 4 gains focus and the group before it does not hold exactly four
     * characters, focus goes back to that group. Example: tapping empty group 3 while group 2 has
     * 2 digits moves focus to group 2, which is not empty, so it keeps focus. Because the backward
     * request fires this listener again, focusing an empty group 4 walks back until it reaches a
     * group that is non-empty or whose predecessor is complete.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            if(0 == getViewTextLength(v)) {
                if (v == cardNumPart2) {
                    if(4 != getViewTextLength(cardNumPart1)) {
                        cardNumPart1.requestFocus();
                    }
                } else if (v == cardNumPart3) {
                    if(4 != getViewTextLength(cardNumPart2)) {
                        cardNumPart2.requestFocus();
                    }
                } else if (v == cardNumPart4) {
                    if(4 != getViewTextLength(cardNumPart3)) {
                        cardNumPart3.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for any view that is not a GothamFontEdittext, which matches neither the 0 nor
     * the 4 checks used above.
     */
    private int getViewTextLength(View view) {

        if(view instanceof GothamFontEdittext) {
            GothamFontEdittext childView = (GothamFontEdittext) view;
            return childView.getText().toString().length();
        } else {
            return -1;
        }
    }

    private boolean validateCard() {
        // Joins the groups with dashes, e.g. 4242-4242-4242-4242; empty groups still produce their
        // dashes.
        String unvalidatedCard = String.format("%s-%s-%s-%s",
                cardNumPart1.getText().toString(),
                cardNumPart2.getText().toString(),
                cardNumPart3.getText().toString(),
                cardNumPart4.getText().toString());

        // A blank or non-numeric month or year leaves 0 instead of throwing, and the Card check
        // then judges that value.
        int month = 0;
        try {
            month = Integer.parseInt(expiryMonth.getText().toString());
        } catch (Exception e) { }
        int year = 0;
        try {
            // The year field is read as two digits after 2000, so 27 becomes 2027.
            year = 2000 + Integer.parseInt(expiryYear.getText().toString());
        } catch (Exception e) { }
        String cvv = cvvCode.getText().toString();

        Card card = new Card(unvalidatedCard,month,year,cvv);
        // On success, the card and the book captured in onCreateDialog go to
        // HomeActivity_.submitCard. Submission is skipped if the activity is gone or finishing,
        // but true is still returned, so the dialog closes.
        if(card.validateCard()) {
            Activity activity = ValnotraUtils.getActivity(getContext());
            if(null != activity && !activity.isFinishing()) {
                ((HomeActivity_)activity).submitCard(card,bookItem);
            }
            return true;
        }
        else {
            // Failure only shows the message; both branches cast the host to HomeActivity_, so
            // this dialog relies on being shown there.
            Activity activity = ValnotraUtils.getActivity(getContext());
            if(null != activity) {
                ((HomeActivity_)activity).showMessage("Invalid card info. Please check and try again.");
            }
            return false;
        }
    }
}
