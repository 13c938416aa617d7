/*
 * Empty marker interface that declares no methods, so implementing it adds no obligations.
 */
package com.valnotra.android.reader.interfaces;

public interface BookDetailsUpdateBookResponsesListener {
}
