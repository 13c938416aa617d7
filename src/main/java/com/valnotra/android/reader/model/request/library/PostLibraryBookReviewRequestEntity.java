/*
 * Builds the JSON body for a book review: the device and token, an integer rating and the review
 * text.
 */
package com.valnotra.android.reader.model.request.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostLibraryBookReviewRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("rating")
    private int rating;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public PostLibraryBookReviewRequestEntity(final String device,
                                              final String token,
                                              final int rating,
                                              final String text)
    {
        // Copying with new String makes device and token mandatory, because a null for either
        // throws NullPointerException. The text goes through ValnotraUtils.getStringClone instead.
        this.device = new String(device);
        this.token = new String(token);
        // The rating is sent as given; no range is checked here.
        this.rating = rating;
        this.text = ValnotraUtils.getStringClone(text);
    }
}
