/*
 * Stores and reads single string values in a named private SharedPreferences file.
 */
package ir.garrarix.futsalcasa.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static void savePreference(Context context, String preferenceFileName, String key, String value) {
        SharedPreferences sharePref = context.getSharedPreferences(preferenceFileName,Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = sharePref.edit();
        prefsPrivateEditor.putString(key,value);
        // apply updates the in-memory copy at once and writes to disk in the background, so an
        // immediate loadPreference already sees the value.
        prefsPrivateEditor.apply();
    }
    public static String loadPreference(Context context,String preferenceFileName,String key,String defaultValue)
    {
        SharedPreferences sharePref = context.getSharedPreferences(preferenceFileName,Context.MODE_PRIVATE);
        // defaultValue is returned when the file has no entry for key.
        return sharePref.getString(key,defaultValue);
    }
}
