/*
 * Describes a bookmark on one page of a PDF for the JSON request, built from the device, token, a
 * title and an integer page number. The constructor sets each field, and the getters read them
 * back.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatePDFBookmarkRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("title")
    private String title;

    @JsonProperty("page")
    private int page;

    @JsonCreator
    public CreatePDFBookmarkRequestEntity(final String device,
                                          final String token,
                                          final String title,
                                          final int page)
    {
        // Device, token and title must be non-null, since new String throws NullPointerException
        // on null. The page is taken as is, with no range check.
        this.device = new String(device);
        this.token = new String(token);
        this.title = new String(title);
        this.page = page;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }
}
