/*
 * Holds one search hit as either an EPUB result or a PDF result; the constructor shown fills only
 * the EPUB one.
 */
package com.valnotra.android.reader.book.main;

import com.skytree.epub.SearchResult;

import search.PdfSearchResult;

public class CustomSearchResult {
	public SearchResult _searchResultEpub = null;
	public PdfSearchResult _searchResultPdf = null;
	
	public CustomSearchResult(SearchResult sr) {
		_searchResultEpub = sr;
		_searchResultPdf = null;
	}
}
