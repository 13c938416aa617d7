/*
 * Carries two version strings, read by Jackson from the "recommended_version" and
 * "required_version" keys through the constructor and only returned by the getters. Neither string
 * is parsed or compared here, either is null when its key is missing, and unknown keys in the
 * reply are skipped.
 */
package com.valnotra.android.reader.model.response.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app versions the server recommends and requires, as build version strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUpdateInformation {

    private String recommendedVersion;
    private String requiredVersion;

    @JsonCreator
    public AppUpdateInformation(@JsonProperty("recommended_version") String recommendedVersion,
                                @JsonProperty("required_version") String requiredVersion) {
        this.recommendedVersion = recommendedVersion;
        this.requiredVersion = requiredVersion;
    }

    public String getRecommendedVersion() {
        return recommendedVersion;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }
}
