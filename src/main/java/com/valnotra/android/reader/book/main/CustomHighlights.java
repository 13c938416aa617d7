/*
 * Names a list of CustomHighlight entries as its own type.
 */
package com.valnotra.android.reader.book.main;

import java.util.ArrayList;

public class CustomHighlights extends ArrayList<CustomHighlight> {
	public CustomHighlights () {
		super();
	}

}
