/*
 * Caches Typeface objects loaded from app assets, keyed by asset path, so each font file is read
 * only once. Hashtable synchronizes each single get and put.
 */
package ir.garrarix.futsalcasa.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(String familyName, Context context) {
        Typeface result = typefaces.get(familyName);
        if (result == null) {
            try
            {
                result = Typeface.createFromAsset(context.getAssets(), familyName);
            }
            catch (Exception e)
            {
                // On a load failure, the result is null and nothing is cached, so a later call
                // retries the load.
                return result;
            }
            typefaces.put(familyName, result);
        }

        return result;
    }
}
