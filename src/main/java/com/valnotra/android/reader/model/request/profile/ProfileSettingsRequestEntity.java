/*
 * Builds a partial profile settings update that reuses the nested setting types of
 * ProfileSettingsResponseEntity. Device and token come through the constructor, while the branch,
 * email, privacy and kindle name parts are set afterwards through setters. Only the parts holding
 * a non-null value are written to JSON. A caller therefore sends just what it wants to change by
 * setting those parts before serialization.
 */
package com.valnotra.android.reader.model.request.profile;

import com.valnotra.android.reader.model.response.profile.ProfileSettingsResponseEntity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class ProfileSettingsRequestEntity {

    /**
     * NON_NULL drops this key from the output while the value is null, and so do the three other
     * keys marked the same way. A new instance starts with all four null.
     */
    @JsonProperty("branch")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private ProfileSettingsResponseEntity.BranchSettings branchSettings;

    @JsonProperty("emails")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private ProfileSettingsResponseEntity.EmailSettings emailSettings;

    @JsonProperty("kindle_name")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String kindleName;

    @JsonProperty("privacy")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private ProfileSettingsResponseEntity.PrivacySettings privacySettings;

    /**
     * Device and token carry no NON_NULL rule, so they are not dropped when null the way the four
     * optional parts are.
     */
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    public void setEmailSettings(ProfileSettingsResponseEntity.EmailSettings emailSettings) {
        this.emailSettings = emailSettings;
    }

    public void setBranchSettings(ProfileSettingsResponseEntity.BranchSettings branchSettings) {
        this.branchSettings = branchSettings;
    }

    public void setPrivacySettings(ProfileSettingsResponseEntity.PrivacySettings privacySettings) {
        this.privacySettings = privacySettings;
    }

    public ProfileSettingsResponseEntity.EmailSettings getEmailSettings() {
        return this.emailSettings;
    }

    public ProfileSettingsResponseEntity.BranchSettings getBranchSettings() {
        return this.branchSettings;
    }

    public ProfileSettingsResponseEntity.PrivacySettings getPrivacySettings() {
        return this.privacySettings;
    }

    public void setKindleName(String kindleName) {
        this.kindleName = kindleName;
    }

    public String getKindleName() {
        return this.kindleName;
    }

    @JsonCreator
    public ProfileSettingsRequestEntity(final String device,
                                        final String token)
    {
        this.device = device;
        this.token = token;
    }
}
