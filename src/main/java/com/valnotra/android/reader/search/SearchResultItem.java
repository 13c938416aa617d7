/*
 * Declares an empty search result type with no fields or methods.
 */
package com.valnotra.android.reader.search;

public class SearchResultItem {
}
