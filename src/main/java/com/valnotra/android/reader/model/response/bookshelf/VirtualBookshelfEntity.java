/*
 * Holds one user bookshelf under two identities, the local row id and the server id, along with
 * its name and update and deletion timestamps. All auto-detection is switched off, so Jackson
 * reads and writes only the four annotated fields, directly rather than through getters or
 * setters.
 */
package com.valnotra.android.reader.model.response.bookshelf;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A user's bookshelf. id is the local row id (null until stored); remoteId is the server's "id"
 * (null until synced). Only the annotated fields map to JSON, so the local id never does.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class VirtualBookshelfEntity implements Serializable {

    private Integer id;

    @JsonProperty("id")
    private Integer remoteId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("updated_at")
    private String updatedAt;

    @JsonProperty("deleted_at")
    private String deletedAt;

    /**
     * Jackson needs this no-argument constructor because no creator is declared. It then fills the
     * annotated fields directly.
     */
    public VirtualBookshelfEntity() {
    }

    /**
     * Builds a bookshelf that the server already knows. The local id and deletedAt stay null until
     * set.
     */
    public VirtualBookshelfEntity(Integer remoteId, String name, String updatedAt) {
        this.remoteId = remoteId;
        this.name = name;
        this.updatedAt = updatedAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }
}
