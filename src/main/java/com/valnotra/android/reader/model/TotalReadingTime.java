/*
 * Immutable value holder for a reading time already split into four text parts. The constructor
 * sets each part once and one getter returns each. Nothing here does arithmetic or formatting, so
 * callers pass each part ready for display.
 */
package com.valnotra.android.reader.model;

/**
 * Reading time split into days, hours, minutes and seconds, each kept as the text the views show.
 */
public class TotalReadingTime {

    private final String readingDays;
    private final String readingHours;
    private final String readingMinutes;
    private final String readingSeconds;

    public TotalReadingTime(String readingDays, String readingHours, String readingMinutes, String readingSeconds) {
        this.readingDays = readingDays;
        this.readingHours = readingHours;
        this.readingMinutes = readingMinutes;
        this.readingSeconds = readingSeconds;
    }

    public String getReadingDays() {
        return readingDays;
    }

    public String getReadingHours() {
        return readingHours;
    }

    public String getReadingMinutes() {
        return readingMinutes;
    }

    public String getReadingSeconds() {
        return readingSeconds;
    }
}
