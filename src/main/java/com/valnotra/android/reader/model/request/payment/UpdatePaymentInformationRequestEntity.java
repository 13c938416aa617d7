/*
 * Packs the device, the token and a Stripe token into a JSON body, with the last one written under
 * the key stripe_token.
 */
package com.valnotra.android.reader.model.request.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatePaymentInformationRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("stripe_token")
    private String stripeToken;

    @JsonCreator
    public UpdatePaymentInformationRequestEntity(final String device,
                                                 final String token,
                                                 final String stripeToken)
    {
        // Copying with new String makes all three arguments mandatory: a null for any of them
        // throws NullPointerException here.
        this.device = new String(device);
        this.token = new String(token);
        this.stripeToken = new String(stripeToken);
    }
}
