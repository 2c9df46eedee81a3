/*
 * Wraps the private "PERSONALDATABASE" preferences of the app context in typed getters and setters
 * that take the value first and the key last. Every call fetches the preferences afresh from
 * MainActivity.getAppContext() and keeps them in prefs, so no method needs another to be called
 * first. Missing entries read as false, 99999999 or the text "null".
 */
package app.scores;

import android.content.Context;
import android.content.SharedPreferences;

import veldario.reactiontime.MainActivity;

public class ScorePrefs {

    private SharedPreferences prefs;
    // Default returned for missing integer entries
    private static int NO_SCORE = 99999999;
    /**
     * Read once, when the object is built. It is used only to reach the MODE_PRIVATE constant.
     */
    Context context = MainActivity.getAppContext();

    public boolean getBoolean(final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        return this.prefs.getBoolean(key, false);
    }

    public int getInt(final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        return this.prefs.getInt(key, NO_SCORE);

    }

    public String getString(final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        return this.prefs.getString(key, "null");

    }

    public void putInt(final int value, final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getInt already sees the new value.
        editor.apply();
    }

    public void putString(final String value, final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(final boolean value, final String key)
    {
        this.prefs = MainActivity.getAppContext().getSharedPreferences("PERSONALDATABASE", context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
