/*
 * Jackson request body that sends tags and categories as single strings next to device and token.
 * It has no getters and relies on the field annotations for output.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TagCategoryRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("tags")
    private String tags;

    /**
     * The Java name categories differs from the JSON key category_ids, so searches for the key
     * will not find the field.
     */
    @JsonProperty("category_ids")
    private String categories;

    @JsonCreator
    public TagCategoryRequestEntity(String device, String token, String tags, String categories) {
        this.device = device;
        this.token = token;
        this.tags = tags;
        this.categories = categories;
    }
}
