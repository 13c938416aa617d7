/*
 * Jackson request body that sends device, token and a public_access boolean. It has no getters;
 * the private fields are still written because each carries @JsonProperty.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PublicAccesRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("public_access")
    private boolean publicAccess;

    @JsonCreator
    public PublicAccesRequestEntity(String device, String token, boolean publicAccess) {
        this.device = device;
        this.token = token;
        this.publicAccess = publicAccess;
    }
}
