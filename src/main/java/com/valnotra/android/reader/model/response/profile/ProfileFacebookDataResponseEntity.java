/*
 * Holds one account name, which Jackson reads from the "name" key through the constructor. Unknown
 * keys are skipped, the value stays null when the key is absent, and nothing changes it after
 * construction.
 */
package com.valnotra.android.reader.model.response.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The Facebook account connected to a profile; name is its user name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileFacebookDataResponseEntity implements Serializable {

    private String name;

    @JsonCreator
    public ProfileFacebookDataResponseEntity(@JsonProperty("name") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
