/*
 * Event grouping a book number with tag and category strings; the constructor overwrites the zero
 * and empty defaults, so either string may end up null.
 */
package com.valnotra.android.reader.bus.events;

public class TagCategoryEvent {
	
	private int bookNumber = 0;
	private String tags = "";
	private String categories = "";
	
	public TagCategoryEvent(int bookNumber, String tags, String categories) {
		this.bookNumber = bookNumber;
		this.tags = tags;
		this.categories = categories;
	}

	public int getBookNumber() {
		return bookNumber;
	}

	public String getTags() {
		return tags;
	}

	public String getCategories() {
		return categories;
	}
}
