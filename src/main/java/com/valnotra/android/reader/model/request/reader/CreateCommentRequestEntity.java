/*
 * Builds the JSON body for a new comment on quoted text. The device, token, comment text, quote
 * and content index come from the caller, and the page value is fixed by the class. Getters return
 * each stored field.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateCommentRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonProperty("quote")
    private String quote;

    @JsonProperty("page")
    private String page;

    @JsonProperty("content_index")
    private String content_index;

    @JsonCreator
    public CreateCommentRequestEntity(final String aDevice,
                                      final String token,
                                      final String text,
                                      final String quote,
                                      final String content_index)
    {
        // aDevice is stored as device, and none of the values are copied or checked for null.
        this.device = aDevice;
        this.token = token;
        this.text = text;
        this.quote = quote;
        // Page is not a constructor argument: every instance built here carries the string "1",
        // not an int, under the page key.
        this.page = "1";
        this.content_index = content_index;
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

    public String getQuote() {
        return quote;
    }

    public String getPage() {
        return page;
    }

    public String getContentIndex() {
        return content_index;
    }
}
