/*
 * Holds no data; a bus subscriber tells it apart only by type.
 */
package com.valnotra.android.reader.bus.events;

public class IncorrectCredentialsEvent {
}
