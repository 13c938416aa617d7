/*
 * Decodes stored card details (brand, last four digits, expiry month and year) from a JSON object
 * and exposes them through getters only. toString joins all four into one line.
 */
package com.valnotra.android.reader.model.response.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfoEntity {

    private String cardBrand;
    private String cardLast4Digits;
    private String cardExpirationMonth;
    private String cardExpirationYear;

    @JsonCreator
    public PaymentInfoEntity(@JsonProperty("card_brand") String cardBrand,
                             @JsonProperty("card_last4") String cardLast4Digits,
                             @JsonProperty("card_exp_month") String cardExpirationMonth,
                             @JsonProperty("card_exp_year") String cardExpirationYear) {
        // Each value is copied with new String, so all four keys must be present and non-null, or
        // construction throws NullPointerException while Jackson builds the object. Expiry month
        // and year stay strings exactly as sent, with no numeric parsing or range check.
        this.cardBrand = new String(cardBrand);
        this.cardLast4Digits = new String(cardLast4Digits);
        this.cardExpirationMonth = new String(cardExpirationMonth);
        this.cardExpirationYear = new String(cardExpirationYear);
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardLast4Digits() {
        return cardLast4Digits;
    }

    public String getCardExpirationMonth() {
        return cardExpirationMonth;
    }

    public String getCardExpirationYear() {
        return cardExpirationYear;
    }

    @Override
    public String toString() {
        return new String("PaymentInfoEntity. Brand: " + cardBrand + ", Num: " + cardLast4Digits +
                ", Month: " + cardExpirationMonth + ", Year: " + cardExpirationYear);
    }
}
