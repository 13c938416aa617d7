/*
 * Request body that Jackson serialises under the keys "device", "token" and "code". All three are
 * set once by the constructor.
 */
package com.valnotra.android.reader.model.request.coupons;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Redeems a coupon code for the signed-in user.
 */
public class RedeemCouponCodeRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("code")
    private String code;

    /**
     * The code is sent exactly as passed in, because nothing here trims or checks it.
     */
    @JsonCreator
    public RedeemCouponCodeRequestEntity(String device, String token, String code) {
        this.device = device;
        this.token = token;
        this.code = code;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }
}
