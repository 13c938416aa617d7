/*
 * Describes a highlight on a PDF page for the JSON request. It holds the device and token, the
 * note text and the quoted passage, the page number, and a rectangle given as left, top, right and
 * bottom doubles. Values are fixed in the constructor, read by getters and summarised by toString.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatePDFHighlightRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonProperty("quote")
    private String quote;

    /**
     * The Java field is pageNumber, but the JSON key is page.
     */
    @JsonProperty("page")
    private int pageNumber;

    @JsonProperty("position_left")
    private double positionLeft;

    @JsonProperty("position_top")
    private double positionTop;

    @JsonProperty("position_right")
    private double positionRight;

    @JsonProperty("position_bottom")
    private double positionBottom;

    @JsonCreator
    public CreatePDFHighlightRequestEntity(final String device,
                                           final String token,
                                           final String text,
                                           final String quote,
                                           final int pageNumber,
                                           final double positionLeft,
                                           final double positionTop,
                                           final double positionRight,
                                           final double positionBottom)
    {
        // Each of the four strings must be non-null, because new String throws
        // NullPointerException on null.
        this.device = new String(device);
        this.token = new String(token);
        this.text = new String(text);
        this.quote = new String(quote);
        this.pageNumber = pageNumber;
        // The four edges are stored as given, with no ordering check between left and right or
        // between top and bottom. Their units and origin are whatever the caller uses.
        this.positionLeft = positionLeft;
        this.positionTop = positionTop;
        this.positionRight = positionRight;
        this.positionBottom = positionBottom;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }

    public String getQuote() {
        return quote;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public double getPositionLeft() {
        return positionLeft;
    }

    public double getPositionTop() {
        return positionTop;
    }

    public double getPositionRight() {
        return positionRight;
    }

    public double getPositionBottom() {
        return positionBottom;
    }

    /**
     * Joins all nine fields into one line in declaration order, with the page number under the
     * label PageIndex. A highlight on page 3 with a left edge of 10.5 prints as PageIndex: 3,
     * PositionLeft: 10.5 within the line.
     */
    @Override
    public String toString() {
        return new String("CreatePDFHighlightRequestEntity: "
                          + "Device: " + this.device
                          + ", Token: " + this.token
                          + ", Text: " + this.text
                          + ", Quote: " + this.quote
                          + ", PageIndex: " + this.pageNumber
                          + ", PositionLeft: " + this.positionLeft
                          + ", PositionTop: " + this.positionTop
                          + ", PositionRight: " + this.positionRight
                          + ", PositionBottom: " + this.positionBottom);
    }
}
