/*
 * Runs a payment screen that shows either a masked saved card with a change button, or a form for
 * card number, expiry and CVC. Text watchers strip each field to digits, reformat it, limit its
 * length and set an inline error, while key listeners adjust deletes around the separators. The
 * shared scratch card has its number reset by many helpers, and the brand it detects sets number
 * grouping, maximum lengths, the icon and the masked layout. On pay, a saved card goes straight to
 * the host activity's checkout with its customer ID; otherwise a Stripe Card is validated,
 * tokenized, and the token goes to checkout with the first and last digits.
 */
package com.telreza.econnect.view.fragment.stripe;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.item.CardInfo;
import com.telreza.econnect.view.activity.stripe.PaymentActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.util.DateUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentFragment extends Fragment {
    private PaymentActivity activity;
    private View rootView;
    /**
     * Scratch Card used for brand detection and CVC storage; helpers call setNumber on it, so
     * getType reflects whichever number was set last, such as the field text in getNumberMaxLength
     * or only the saved first four digits in formattedBlankNumber.
     */
    private Card card = new Card(null,null,null,null);
    /**
     * Non-null means saved-card mode; the change-card button sets it to null, which sends the pay
     * button down the tokenization path.
     */
    private CardInfo savedCard;

    private TextInputEditText cardNumberField;
    private TextInputEditText cardExpiryField;
    private TextInputEditText cardCVCField;

    /**
     * Only INVALID shows an error; validateErrorEffect treats VALID and INCOMPLETE alike and
     * clears the field's error.
     */
    private enum FieldStatus {
        VALID,
        INVALID,
        INCOMPLETE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a PaymentActivity, since its card and select_item fields are read
        // directly here.
        activity = (PaymentActivity)getActivity();
        if (activity.card != null) {
            savedCard = activity.card;
        }
        rootView = inflater.inflate(R.layout.stripe_fragment_payment, container,false);
        // In saved-card mode the input block is hidden but still wired below, so the change-card
        // button can reveal a working form.
        if (savedCard != null) {
            rootView.findViewById(R.id.cardInfoBlock).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cardInputBlock).setVisibility(View.GONE);
            TextView blank_number_view = rootView.findViewById(R.id.blank_card_number);
            blank_number_view.setText(formattedBlankNumber(savedCard.getFirst4(), savedCard.getLast4()));
            // The icon is chosen from the saved first four digits only, which is enough for
            // getCardIconResource because brand detection uses the leading digits.
            blank_number_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, getCardIconResource(savedCard.getFirst4()), 0);
            Button change_card_button = rootView.findViewById(R.id.change_card_button);
            change_card_button.setOnClickListener(changeCardButtonClickListener());
        } else {
            rootView.findViewById(R.id.cardInfoBlock).setVisibility(View.GONE);
            rootView.findViewById(R.id.cardInputBlock).setVisibility(View.VISIBLE);
        }
        TextView planName = rootView.findViewById(R.id.planName);
        planName.setText(activity.select_item.getName());
        TextView planPrice = rootView.findViewById(R.id.planPrice);
        planPrice.setText(activity.select_item.getFormatPrice());
        cardNumberField = rootView.findViewById(R.id.cardNumber);
        cardNumberField.addTextChangedListener(cardNumberWatcher());
        cardNumberField.setOnKeyListener(cardNumberKeyListener());
        cardExpiryField = rootView.findViewById(R.id.cardExpiry);
        cardExpiryField.addTextChangedListener(cardExpiryWatcher());
        cardExpiryField.setOnKeyListener(cardExpiryKeyListener());
        // The CVC field gets a watcher but no key listener; its deletes use the default behaviour.
        cardCVCField = rootView.findViewById(R.id.cardCVC);
        cardCVCField.addTextChangedListener(CVCWatcher());
        Button payButton = rootView.findViewById(R.id.cardButton);
        payButton.setOnClickListener(payButtonClickListener());
        return rootView;
    }

    private View.OnClickListener payButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection check runs before startLoading, so an offline tap shows the error
                // without starting the loading state.
                if (NetworkService.isConnected(activity) == false) {
                    activity.alertConnectionError();
                    return;
                }
                activity.startLoading();
                activity.closeKeyboard();
                // Saved cards skip all field validation and pass a null token with the stored
                // customer ID.
                if (savedCard != null) {
                    activity.checkout(null, savedCard.getCustomerID(), savedCard.getFirst4(), savedCard.getLast4());
                    return;
                }
                // Month and year stay 0 when the expiry is too short to yield them; for "12 / 25"
                // the digits "1225" give month 12 and year 25.
                int expMonth = 0;
                if (getExpiryMonth(cardExpiryField.getText().toString()).isEmpty() == false) {
                    expMonth = Integer.parseInt(getExpiryMonth(cardExpiryField.getText().toString()));
                }
                int expYear = 0;
                if (getExpiryYear(cardExpiryField.getText().toString()).isEmpty() == false) {
                    expYear = Integer.parseInt(getExpiryYear(cardExpiryField.getText().toString()));
                }
                // The number is passed as digits only, the brand is copied from the scratch card,
                // and the currency is fixed to "JPY".
                Card paymentCard = new Card(extractNumber(cardNumberField.getText().toString()),
                        expMonth,
                        expYear,
                        cardCVCField.getText().toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        card.getType(),
                        null,
                        "JPY");
                // Stripe's validateCard is combined with format checks: each field's text must
                // equal its own reformatted version, so "4242 4242 4242 4242" and "12 / 25" pass
                // while a raw "1225" expiry fails.
                boolean creditCardHasError = ! paymentCard.validateCard();
                String correctNumber = formattedNumber(cardNumberField.getText().toString());
                String correctExpiry = formattedExpiry(cardExpiryField.getText().toString());
                boolean cardNumberHasError = ! cardNumberField.getText().toString().equals(correctNumber);
                boolean cardExpiryHasError = ! cardExpiryField.getText().toString().equals(correctExpiry);
                boolean cardCVCHasError = cardCVCField.getText().toString().isEmpty();
                if (creditCardHasError == false && cardNumberHasError == false && cardExpiryHasError == false && cardCVCHasError == false) {
                    // createToken reports asynchronously through the callback; loading is ended
                    // only on error here, so on success the activity's checkout takes over.
                    Stripe stripe = new Stripe();
                    stripe.createToken(paymentCard, getString(R.string.stripe_publish_key),
                            new TokenCallback() {
                                @Override
                                public void onSuccess(Token token) {
                                    // getFirst4 and getLast4 return null when the digit count
                                    // differs from the current brand's maximum length.
                                    activity.checkout(token.getId(),"", getFirst4(extractNumber(paymentCard.getNumber())), getLast4(extractNumber(paymentCard.getNumber())));
                                }

                                @Override
                                public void onError(Exception error) {
                                    activity.endLoading();
                                    activity.onPaymentError();
                                }
                    });
                } else {
                    // Each field is rechecked on its own so that only the failing ones are marked
                    // INVALID; fields that pass keep whatever status the watchers last set.
                    activity.endLoading();
                    if (! paymentCard.validateNumber() || ! cardNumberField.getText().toString().equals(correctNumber)) {
                        cardNumberError(FieldStatus.INVALID);
                    }
                    if (! paymentCard.validateExpiryDate() || ! cardExpiryField.getText().toString().equals(correctExpiry)) {
                        cardExpiryError(FieldStatus.INVALID);
                    }
                    if (! paymentCard.validateCVC()) {
                        cardCVCError(FieldStatus.INVALID);
                    }
                    onValidationError();
                }
            }
        };
    }

    /**
     * Called after invalid fields are marked; its body is empty, so a subclass can override it to
     * react to failed validation.
     */
    public void onValidationError() {
    }

    /**
     * Switches to input mode and clears savedCard, then focuses the number field and forces the
     * soft keyboard open so typing can start at once.
     */
    private View.OnClickListener changeCardButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.cardInfoBlock).setVisibility(View.GONE);
                rootView.findViewById(R.id.cardInputBlock).setVisibility(View.VISIBLE);
                savedCard = null;
                cardNumberField.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cardNumberField, InputMethodManager.SHOW_FORCED);
            }
        };
    }

    /**
     * The length check uses getNumberMaxLength, which reads the field text; a 16-digit Visa
     * "4242424242424242" yields "4242".
     */
    private String getFirst4(String start) {
        if (start.length() != getNumberMaxLength()) {
            return null;
        } else {
            return start.substring(0, 4);
        }
    }

    /**
     * American Express keeps five trailing digits, so "378282246310005" yields "10005";
     * getNumberMaxLength has just set the scratch card to the field text, so the brand here is the
     * field's.
     */
    private String getLast4(String end) {
        if (end.length() != getNumberMaxLength()) {
            return null;
        } else {
            int length = 4;
            if (card.getType().equals("American Express")) {
                length = 5;
            }
            return end.substring(end.length() - length);
        }
    }

    private void cardNumberError(FieldStatus status) {
        validateErrorEffect(cardNumberField, status, getString(R.string.errorCardNumber));
    }

    private void cardExpiryError(FieldStatus status) {
        validateErrorEffect(cardExpiryField, status, getString(R.string.errorExpiryDate));
    }

    private void cardCVCError(FieldStatus status) {
        validateErrorEffect(cardCVCField, status, getString(R.string.errorCVC));
    }

    /**
     * The TextInputLayout is looked up two parents up, which assumes the material layout's inner
     * frame sits between it and the text field.
     */
    private void validateErrorEffect(EditText editText, FieldStatus status, String message) {
        TextInputLayout field = (TextInputLayout) editText.getParent().getParent();
        if (status == FieldStatus.INVALID) {
            field.setErrorEnabled(true);
            field.setError(message);
        } else {
            field.setErrorEnabled(false);
            field.setError(null);
        }
    }

    private View.OnKeyListener cardNumberKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so the matching key-up does not delete a second time.
                if(event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    String number = extractNumber(cardNumberField.getText().toString());
                    if (! number.isEmpty()) {
                        // Example: text "4242 " has digits "4242", and delPoint 3 is a group end,
                        // so the field is reset to "424" with the cursor at the end and the key is
                        // consumed.
                        int delPoint = number.length() - 1;
                        // Deleting right after a group separator also removes the digit before it
                        if (getNumberSpaces().indexOf(delPoint) != -1) {
                            String formattedNumber = formattedNumber(number.substring(0, number.length() - 1));
                            cardNumberField.setText(formattedNumber);
                            cardNumberField.setSelection(formattedNumber.length());
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    private View.OnKeyListener cardExpiryKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This listener does not filter on ACTION_DOWN. Example: "12 / " loses its
                // trailing space to the first delete and becomes "12 /", which is four characters.
                // The watcher sees the same digits, so the next delete lands here and the text is
                // reset to "1". That key is consumed, so the default delete does not also remove
                // the "1".
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    String expiryDate = cardExpiryField.getText().toString();
                    if (expiryDate.length() == 4) {
                        cardExpiryField.setText(expiryDate.substring(0, 1));
                        cardExpiryField.setSelection(1);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * lastValue holds the digits last processed by this watcher, so the setText below, which
     * re-enters onTextChanged, stops once the digits are unchanged.
     */
    private TextWatcher cardNumberWatcher() {
        return new TextWatcher() {

            private String lastValue = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = extractNumber(s.toString());
                if (number.equals(lastValue)) {
                    return;
                }
                String trimmedNumber = number;
                // The limit depends on the brand of the current text; a 17th digit on a Visa is
                // cut, and the re-entered pass sees 16 digits, differs from lastValue once more,
                // and settles on the second pass.
                if (number.length() > getNumberMaxLength()) {
                    trimmedNumber = number.substring(0, getNumberMaxLength());
                }
                String formattedNumber = formattedNumber(trimmedNumber);
                // The icon is updated from the text as typed, before the reformatted text is set.
                changeCardIcon();
                lastValue = number;
                cardNumberField.setText(formattedNumber);
                cardNumberField.setSelection(formattedNumber.length());
                // ValidateNumber strips the spaces again, so the formatted text can be passed.
                FieldStatus status = ValidateNumber(formattedNumber);
                cardNumberError(status);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Typing 1, 2, 2, 5 shows "1", "12 / ", "12 / 2", "12 / 25"; a single 4 becomes "04 / "
     * because months 2 to 9 are zero-padded.
     */
    private TextWatcher cardExpiryWatcher() {
        return new TextWatcher() {

            private String lastValue = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String expiryDate = extractNumber(s.toString());
                if (expiryDate.equals(lastValue)) {
                    return;
                }
                String formattedExpiryDate = formattedExpiry(expiryDate);
                lastValue = expiryDate;
                cardExpiryField.setText(formattedExpiryDate);
                cardExpiryField.setSelection(formattedExpiryDate.length());
                String month = getExpiryMonth(expiryDate);
                // The status is checked on the digits month plus year; for "04" with no year this
                // gives INCOMPLETE.
                FieldStatus status = validateExpiryDate(month + getExpiryYear(expiryDate));
                cardExpiryError(status);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * The separator is added only after a valid month, so "1" waits for a second digit and "13"
     * with year "25" gives "1325" with no separator.
     */
    private String formattedExpiry(String expiry) {
        StringBuilder formatted = new StringBuilder();
        String month = getExpiryMonth(expiry);
        String year = getExpiryYear(expiry);
        formatted.append(month);
        if (validateExpiryMonth(month)) {
            formatted.append(" / ");
        }
        formatted.append(year);
        return formatted.toString();
    }

    /**
     * Input over the limit is cut and the handler returns; setText re-fires this watcher with the
     * shortened text, and that pass sets the error state.
     */
    private TextWatcher CVCWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String CVC = s.toString();
                // The limit is 4 while the number field is empty or holds an American Express
                // number, otherwise 3.
                if (s.toString().length() > getCVCMaxLength()) {
                    CVC = s.toString().substring(0, getCVCMaxLength());
                    cardCVCField.setText(CVC);
                    cardCVCField.setSelection(CVC.length());
                    return;
                }
                FieldStatus status = ValidateCVC(CVC);
                cardCVCError(status);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * A space follows each index listed by getNumberSpaces, so a complete group gets a trailing
     * space: "4242" becomes "4242 ", and an American Express number is grouped 4-6-5.
     */
    private String formattedNumber(String number) {
        String cleanNumber = extractNumber(number);
        ArrayList<Integer> spaces = getNumberSpaces();
        StringBuilder formatted = new StringBuilder();
        for (int i=0; i<cleanNumber.length(); i++) {
            String numberStr = cleanNumber.substring(i, i+1);
            formatted.append(numberStr);
            // The grouping comes from the number field's current text, not from the argument.
            if (spaces.indexOf(i) != -1) {
                formatted.append(" ");
            }
        }
        return formatted.toString();
    }

    /**
     * The brand is detected from the first four digits alone; American Express uses a 4-6 masked
     * layout and others 4-4-4, with the stored last digits appended unchanged.
     */
    private String formattedBlankNumber(String first4, String last4) {
        card.setNumber(first4);
        String formatted;
        if (card.getType().equals("American Express")) {
            formatted = "•••• •••••• " + last4;
        } else {
            formatted = "•••• •••• •••• " + last4;
        }
        return formatted;
    }

    /**
     * Accepts "01" and values 2 to 12; a lone "1" or "0" is false so the month can still grow to
     * two digits.
     */
    private boolean validateExpiryMonth(String month) {
        if (month.isEmpty()) {
            return false;
        }
        if (month.equals("01")) {
            return true;
        }
        int m = Integer.parseInt(month);
        if (m == 0) {
            return false;
        }
        return m >= 2 && m <= 12;
    }

    /**
     * A year of 0 is rejected before Stripe's DateUtils.hasYearPassed decides whether the given
     * year is past.
     */
    private boolean validateExpiryYear(String year) {
        if (year.isEmpty()) {
            return false;
        }
        int y = Integer.parseInt(year);
        if (y == 0) {
            return false;
        }
        return !DateUtils.hasYearPassed(y);
    }

    /**
     * Takes month plus year digits and checks in order, so "0" is INCOMPLETE, "13" INVALID, "122"
     * INCOMPLETE, and a full date is VALID only if its month has not passed.
     */
    private FieldStatus validateExpiryDate(String expiry) {
        String month = getExpiryMonth(expiry);
        String year = getExpiryYear(expiry);
        if (expiry.length() < 2) {
            return FieldStatus.INCOMPLETE;
        }
        if (validateExpiryMonth(month) == false) {
            return FieldStatus.INVALID;
        }
        if (expiry.length() < 4) {
            return FieldStatus.INCOMPLETE;
        }
        if (validateExpiryYear(year) == false) {
            return FieldStatus.INVALID;
        }
        if (DateUtils.hasMonthPassed(Integer.parseInt(year), Integer.parseInt(month)) == false) {
            return FieldStatus.VALID;
        }
        return FieldStatus.INVALID;
    }

    /**
     * A single digit from 2 to 9 is zero-padded ("4" gives "04"); a single "0" or "1" is kept as
     * is; longer input gives its first two digits.
     */
    private String getExpiryMonth(String expiry) {
        String cleanExpiry = extractNumber(expiry);
        if (cleanExpiry.isEmpty()) {
            return "";
        }
        String firstNumber = cleanExpiry.substring(0, 1);
        if (cleanExpiry.length() == 1 && (firstNumber.equals("0") || firstNumber.equals("1")) == false) {
            return String.format("%02d", Integer.parseInt(firstNumber));
        } else if (cleanExpiry.length() == 1){
            return cleanExpiry;
        } else {
            return cleanExpiry.substring(0, 2);
        }
    }

    /**
     * Fewer than three digits give no year, three give one digit, and more give digits 3 and 4, so
     * "12251" yields "25".
     */
    private String getExpiryYear(String expiry) {
        String cleanExpiry = extractNumber(expiry);
        if (cleanExpiry.length() < 3) {
            return "";
        } else if (cleanExpiry.length() == 3) {
            return cleanExpiry.substring(2, 3);
        } else {
            return cleanExpiry.substring(2, 4);
        }
    }

    /**
     * The icon is taken from the full field text; an unrecognised brand returns resource 0, which
     * sets no drawable.
     */
    private void changeCardIcon() {
        if (cardNumberField.getText().toString().isEmpty()) {
            cardNumberField.setCompoundDrawables(null, null, null, null);
            return;
        }
        int iconResource = getCardIconResource(cardNumberField.getText().toString());
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);
    }

    /**
     * Sets the scratch card's number as a side effect, which later getType calls rely on.
     */
    private int getCardIconResource(String number) {
        card.setNumber(number);
        if (card.getType().equals("American Express")) {
            return R.drawable.stp_card_amex;
        } else if (card.getType().equals("Diners Club")) {
            return R.drawable.stp_card_diners;
        } else if (card.getType().equals("Discover")) {
            return R.drawable.stp_card_discover;
        } else if (card.getType().equals("JCB")) {
            return R.drawable.stp_card_jcb;
        } else if (card.getType().equals("MasterCard")) {
            return R.drawable.stp_card_mastercard;
        } else if (card.getType().equals("Visa")) {
            return R.drawable.stp_card_visa;
        }
        return 0;
    }

    /**
     * Keeps only ASCII digits, so "12 / 25" becomes "1225".
     */
    private String extractNumber(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Checks run in order: empty is INCOMPLETE, an unknown brand after more than two digits is
     * INVALID, the exact brand length needs a passing Luhn check, fewer digits are INCOMPLETE and
     * more are INVALID.
     */
    private FieldStatus ValidateNumber(String number) {
        number = extractNumber(number);
        card.setNumber(number);
        if (number.isEmpty()) {
            return FieldStatus.INCOMPLETE;
        }
        if (! isNumber(number)) {
            return FieldStatus.INVALID;
        }
        if (number.length() > 2 && card.getType().equals("Unknown")) {
            return FieldStatus.INVALID;
        }
        // The maximum comes from the field text rather than the argument.
        if (number.length() == getNumberMaxLength()) {
            if (isValidLuhnNumber(number) == false) {
                return FieldStatus.INVALID;
            }
            return FieldStatus.VALID;
        }
        if (number.length() < getNumberMaxLength()) {
            return FieldStatus.INCOMPLETE;
        }
        return FieldStatus.INVALID;
    }

    /**
     * isOdd flips before each digit, so starting from the right every second digit is doubled and
     * reduced by 9 when over 9; for "4242424242424242" the eight 2s add 16 and the eight doubled
     * 4s add 64, giving 80, which is valid.
     */
    private boolean isValidLuhnNumber(String number) {
        boolean isOdd = true;
        int sum = 0;
        for (int index = number.length() - 1; index >= 0; index--) {
            char c = number.charAt(index);
            if (! Character.isDigit(c)) {
                return false;
            }
            int digitInteger = Integer.parseInt("" + c);
            isOdd = ! isOdd;
            if (isOdd)
                digitInteger *= 2;

            if (digitInteger > 9) {
                digitInteger -= 9;
            }
            sum += digitInteger;
        }
        return sum % 10 == 0;
    }

    /**
     * The CVC is stored on the scratch card; only the exact brand length is VALID, so for Visa
     * "12" is INCOMPLETE and "123" is VALID.
     */
    private FieldStatus ValidateCVC(String CVC) {
        CVC = extractNumber(CVC);
        card.setCVC(CVC);
        if (CVC.isEmpty()) {
            return FieldStatus.INCOMPLETE;
        }
        if (! isNumber(CVC)) {
            return FieldStatus.INVALID;
        }
        if (CVC.length() == getCVCMaxLength()) {
            return FieldStatus.VALID;
        }
        if (CVC.length() < getCVCMaxLength()) {
            return FieldStatus.INCOMPLETE;
        }
        return FieldStatus.INVALID;
    }

    /**
     * Returns the digit indices that a space follows: 3, 7 and 11 give 4-4-4-4, and 3 and 9 give
     * 4-6-5 for American Express; an empty field uses the 4-4-4-4 grouping.
     */
    private ArrayList<Integer> getNumberSpaces() {
        ArrayList<Integer> spaces = new ArrayList<>();
        if (cardNumberField.getText().toString().isEmpty()) {
            spaces.add(3);
            spaces.add(7);
            spaces.add(11);
            return spaces;
        }
        card.setNumber(cardNumberField.getText().toString());
        if (card.getType().equals("American Express")) {
            spaces.add(3);
            spaces.add(9);
        } else {
            spaces.add(3);
            spaces.add(7);
            spaces.add(11);
        }
        return spaces;
    }

    /**
     * An empty field defaults to 16; otherwise American Express gives 15, Diners Club 14 and every
     * other brand 16.
     */
    private int getNumberMaxLength() {
        if (cardNumberField.getText().toString().isEmpty()) {
            return 16;
        }
        card.setNumber(cardNumberField.getText().toString());
        if (card.getType().equals("American Express")) {
            return 15;
        } else if (card.getType().equals("Diners Club")) {
            return 14;
        } else {
            return 16;
        }
    }

    private int getCVCMaxLength() {
        if (cardNumberField.getText().toString().isEmpty()) {
            return 4;
        }
        card.setNumber(cardNumberField.getText().toString());
        if (card.getType().equals("American Express")) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * The anchored pattern matches an optional minus sign, digits and at most one decimal point
     * across the whole string; it is compiled again on each call.
     */
    private boolean isNumber(String text) {
        final String NUMBER_REGEX = "^\\-?[0-9]*\\.?[0-9]+$";
        Pattern digitsPattern = Pattern.compile(NUMBER_REGEX);
        Matcher matcher = digitsPattern.matcher(text);
        return matcher.find();
    }

}
