/*
 * Caches typefaces by font name in a static map, guarded by a class-wide lock, so each asset is
 * read at most once per process. A load that fails is cached as null as well, so a missing font is
 * never tried again.
 */
package pl.com.galnolix.android.commonui.controls;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by font name, loaded once from the app's assets as fonts/NAME.ttf.
 */
public final class FontLoader {
    private static final Map<String, Typeface> fonts = new HashMap<>();

    private FontLoader() {
    }

    /**
     * Null when no name is given or the assets hold no such font.
     */
    public static synchronized Typeface getTypeface(Context context, String name) {
        if (name == null || name.isEmpty())
            return null;
        if (!fonts.containsKey(name)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException ignored) {
            }
            // The test above is containsKey, not get, so this null entry counts as already loaded.
            fonts.put(name, typeface);
        }
        return fonts.get(name);
    }
}
