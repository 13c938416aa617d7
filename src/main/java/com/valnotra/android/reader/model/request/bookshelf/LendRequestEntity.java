/*
 * Jackson request body for lending to a borrower. It carries device, token, borrower_id and a
 * duration, all fixed at construction.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LendRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("borrower_id")
    private String borrowerId;

    /**
     * The initializer of 15 is always replaced, since the only constructor assigns duration, so
     * the value sent is whatever the caller passes.
     */
    @JsonProperty("duration")
    private int duration = 15;

    @JsonCreator
    public LendRequestEntity(String device, String token, String borrowerId, int duration) {
        this.device = device;
        this.token = token;
        this.borrowerId = borrowerId;
        this.duration = duration;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getBorrowerId() {
        return borrowerId;
    }

    public int getDuration() {
        return duration;
    }
}
