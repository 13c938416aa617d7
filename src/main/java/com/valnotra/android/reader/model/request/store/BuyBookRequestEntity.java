/*
 * Holds a device string, a token and a BigDecimal confirmed price for Jackson to write as JSON
 * under the keys device, token and confirmed_price. The @JsonCreator constructor sets all three,
 * and the class has only getters, so the values never change afterward.
 */
package com.valnotra.android.reader.model.request.store;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class BuyBookRequestEntity {
    @JsonProperty("device")
    private String device;
    @JsonProperty("token")
    private String token;
    @JsonProperty("confirmed_price")
    private BigDecimal confirmedPrice;

    @JsonCreator
    public BuyBookRequestEntity(String devices, String token, BigDecimal confirmedPrice) {
        this.device = devices;
        this.token = token;
        this.confirmedPrice = confirmedPrice;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public BigDecimal getBookId() {
        return confirmedPrice;
    }
}
