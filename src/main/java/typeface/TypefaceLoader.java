package typeface;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, each path once per process: every font view asks for
 * its typeface again on each style change.
 */
public final class TypefaceLoader {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    private TypefaceLoader() {
    }
}
