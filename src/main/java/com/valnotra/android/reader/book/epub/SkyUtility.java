package com.valnotra.android.reader.book.epub;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.valnotra.android.reader.views.FontPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Prepares the reader's storage folder and device checks. The reader settings name fonts as
 * "Name!!!/fonts/File.ttf", a path under the storage folder, so their bundled font files are
 * copied there.
 */
public class SkyUtility {
	private final Context context;

	public SkyUtility(Context context) {
		this.context = context;
	}

	/**
	 * Creates the storage folder and its books folder.
	 */
	public void makeSetup() {
		new File(SkySetting.getStorageDirectory() + "/books").mkdirs();
	}

	/**
	 * Copies each font of the reader settings (FontPicker.FONTS) that the storage folder does not
	 * hold yet.
	 */
	public void registerFonts() {
		AssetManager assets = context.getAssets();
		for (String[] family : FontPicker.FONTS) {
			// Entry 0 is the family's display name; the rest are asset paths.
			for (int i = 1; i < family.length; i++) {
				File target = new File(SkySetting.getStorageDirectory() + "/" + family[i]);
				if (target.exists()) {
					continue;
				}
				try {
					target.getParentFile().mkdirs();
					copyAsset(assets, family[i], target);
				} catch (Exception e) {
					// A missing asset leaves that variant to the engine's default font.
					target.delete();
				}
			}
		}
	}

	private static void copyAsset(AssetManager assets, String assetPath, File target) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetPath);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Model name and device code name, e.g. "Nexus 5 (hammerhead)".
	 */
	public static String getModelName() {
		return Build.MODEL + " (" + Build.DEVICE + ")";
	}

	public static boolean isNexus() {
		return getModelName().toLowerCase(Locale.US).contains("nexus");
	}
}
