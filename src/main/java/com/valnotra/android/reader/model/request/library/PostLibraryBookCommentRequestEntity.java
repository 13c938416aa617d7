package com.valnotra.android.reader.model.request.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostLibraryBookCommentRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public PostLibraryBookCommentRequestEntity(final String device,
                                               final String token,
                                               final String text)
    {
        // new String throws NullPointerException on a null device or token, so both must be
        // non-null. The text goes through ValnotraUtils.getStringClone instead.
        this.device = new String(device);
        this.token = new String(token);
        this.text = ValnotraUtils.getStringClone(text);
    }
}
