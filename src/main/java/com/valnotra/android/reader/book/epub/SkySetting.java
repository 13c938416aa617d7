package com.valnotra.android.reader.book.epub;

/**
 * The reader settings row (the settings table) and the app's storage folder for books. theme,
 * textColor and backgroundColor stay null when unset: custom colours win over the theme, and a
 * null theme means custom colours.
 */
public class SkySetting {
	private static String storageDirectory = null;

	public String fontName;
	public int fontSize;
	public int flowMode;
	public int doublePaged;
	public int turnPageAutomatically;
	public int globalPagination;
	public int pageAnimation;
	public int lineSpacing;
	public int horizontalMargin;
	public int verticalMargin;
	public int textAlign;
	public int volumeKeys;
	public int viewMode;
	public Integer theme;
	public Integer textColor;
	public Integer backgroundColor;

	/**
	 * Books are kept under baseDirectory/appName.
	 */
	public static void setStorageDirectory(String baseDirectory, String appName) {
		storageDirectory = baseDirectory + "/" + appName;
	}

	public static String getStorageDirectory() {
		return storageDirectory;
	}
}
