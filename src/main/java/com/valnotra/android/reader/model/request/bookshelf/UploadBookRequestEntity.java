/*
 * Jackson request body that carries a book file as raw bytes next to device and token.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UploadBookRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    /**
     * Jackson writes a byte array as a Base64 string by default, so the file goes out under
     * resource as text.
     */
    @JsonProperty("resource")
    private byte[] bookFile;

    /**
     * The array reference is stored as passed, so later changes to it by the caller show up in the
     * serialized request.
     */
    @JsonCreator
    public UploadBookRequestEntity(String device, String token, byte[] bookFile) {
        this.device = device;
        this.token = token;
        this.bookFile = bookFile;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public byte[] getBookFile() {
        return bookFile;
    }
}
