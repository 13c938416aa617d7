/*
 * Keeps one process-wide SkySetting in a static field, initially null.
 */
package com.valnotra.android.reader.book.main;

import com.valnotra.android.reader.book.epub.SkySetting;

public class Global {

	/** The global setting */
	public static SkySetting setting = null;
}
