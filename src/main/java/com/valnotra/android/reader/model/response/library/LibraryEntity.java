/*
 * Describes one library that the user can see: its slug, display name and logo, whether the user
 * has joined it, and whether joining is allowed. Jackson builds it through the annotated
 * constructor, which passes the strings through ValnotraUtils.getStringClone. The rest of the
 * class only reads these values.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)

public class LibraryEntity implements Serializable
{
    private static final String TAG = LibraryEntity.class.getSimpleName();

    private String librarySlug;
    private String libraryName;
    private String libraryLogo;
    private boolean libraryJoined;
    private boolean canJoin;

    @JsonCreator
    public LibraryEntity(
            @JsonProperty("slug") String librarySlug,
            @JsonProperty("name") String libraryName,
            @JsonProperty("logo") String libraryLogo,
            @JsonProperty("joined") boolean libraryJoined,
            @JsonProperty("can_join") boolean canJoin)
    {
        this.librarySlug     = ValnotraUtils.getStringClone(librarySlug);
        this.libraryName     = ValnotraUtils.getStringClone(libraryName);
        this.libraryLogo     = ValnotraUtils.getStringClone(libraryLogo);
        // With Jackson's default settings, missing joined or can_join keys are read as false, so
        // the library counts as not joined and not joinable.
        this.libraryJoined   = libraryJoined;
        this.canJoin         = canJoin;
    }

    /**
     * GETTER: librarySlug
     */
    public String getLibrarySlug () {
        return this.librarySlug;
    }

    /**
     * GETTER: libraryName
     */
    public String getLibraryName () {
        return this.libraryName;
    }

    /**
     * GETTER: libraryLogo
     */
    public String getLibraryLogo() {
        return this.libraryLogo;
    }

    /**
     * GETTER: libraryJoined
     */
    public boolean isLibraryJoined () {
        return this.libraryJoined;
    }

    /**
     * GETTER: canJoin
     */
    public boolean canJoin () {
        return this.canJoin;
    }


    /**
     * Overridden from Object
     * @return this library as a String
     */
    @Override
    public String toString() {
        // Prints slug, name, logo and the joined flag only; canJoin is not part of this text.
        return new String("Library Entity: " +
                "Slug: " + this.librarySlug +
                "; Name: " + this.libraryName +
                "; , Logo: " + this.libraryLogo +
                "; , Joined: " + this.libraryJoined);
    }

}
