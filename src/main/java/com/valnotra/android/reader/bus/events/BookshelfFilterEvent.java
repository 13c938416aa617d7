/*
 * Event carrying two lists of bookshelf facet selections, one of tags and one of categories.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;

import java.util.ArrayList;

public class BookshelfFilterEvent {
	
	private ArrayList<BookshelfFacetsEntity.FacetTag> tag = null;
	private ArrayList<BookshelfFacetsEntity.FacetCategory> category = null;
	
	/**
	 * Both lists are stored by reference, not copied, so later changes by the sender show through
	 * the getters; either may be null.
	 */
	public BookshelfFilterEvent(ArrayList<BookshelfFacetsEntity.FacetTag> tag, ArrayList<BookshelfFacetsEntity.FacetCategory> category) {
		this.tag = tag;
		this.category = category;
	}

	public ArrayList<BookshelfFacetsEntity.FacetTag> getTag() {
		return tag;
	}

	public ArrayList<BookshelfFacetsEntity.FacetCategory> getCategory() {
		return category;
	}
	
}
