/*
 * Holds one reader colour theme: colours for text, page, controls, seek bar, selector and
 * selection, three name strings for portrait, landscape and double-paged layouts, and a bookmark
 * id. All fields are public and can be changed after construction.
 */
package com.valnotra.android.reader.book.epub;

/**
 * A reader colour theme (white, sepia, black). A foreground colour of 0 leaves the book's own
 * text colour in place.
 */
public class Theme {
	public String name;
	public int foregroundColor;
	public int backgroundColor;
	public int controlColor;
	public int controlHighlightColor;
	public int seekBarColor;
	public int seekThumbColor;
	public int selectorColor;
	public int selectionColor;
	public String portraitName;
	public String landscapeName;
	public String doublePagedName;
	public int bookmarkId;

	/**
	 * Arguments map one to one onto the fields in declaration order; the colours are Android ARGB
	 * ints.
	 */
	public Theme(String name, int foregroundColor, int backgroundColor, int controlColor, int controlHighlightColor,
			int seekBarColor, int seekThumbColor, int selectorColor, int selectionColor, String portraitName,
			String landscapeName, String doublePagedName, int bookmarkId) {
		this.name = name;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.controlColor = controlColor;
		this.controlHighlightColor = controlHighlightColor;
		this.seekBarColor = seekBarColor;
		this.seekThumbColor = seekThumbColor;
		this.selectorColor = selectorColor;
		this.selectionColor = selectionColor;
		this.portraitName = portraitName;
		this.landscapeName = landscapeName;
		this.doublePagedName = doublePagedName;
		this.bookmarkId = bookmarkId;
	}
}
