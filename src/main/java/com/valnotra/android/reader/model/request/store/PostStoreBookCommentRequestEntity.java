/*
 * Holds a device string, a token and comment text for Jackson to write as JSON under the keys
 * device, token and text. All three are set once by the @JsonCreator constructor and are read back
 * only through getters.
 */
package com.valnotra.android.reader.model.request.store;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostStoreBookCommentRequestEntity {
    @JsonProperty("device")
    private String device;
    @JsonProperty("token")
    private String token;
    @JsonProperty("text")
    private String text;

    @JsonCreator
    public PostStoreBookCommentRequestEntity(String device, String token, String text) {
        this.device = device;
        this.token = token;
        this.text = text;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }
}
