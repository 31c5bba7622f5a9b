/*
 * Static wrapper over one private SharedPreferences file, "dl_save_data", shared by the whole
 * process. init stores the application context and opens the file. Every getter and setter then
 * goes through getSharedPreferences, so before init the getters return the caller's default,
 * getAllKey returns null, and the setters and removeKey do nothing. Writes are built on an Editor
 * and flushed by applyToEditor. SystemUtil uses KEY_ANDROIDID to cache the generated user id.
 */
package com.torsavo.cnchannel.base.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.Set;

public class SharePreferenceHelper {

    /**
     * Holds the user id cached by SystemUtil.getUniqueId, stored under the text "key_userid".
     */
    public static final String KEY_ANDROIDID = "key_userid";
    private static final String SHARE_PREF_NAME = "dl_save_data";
    private static SharedPreferences mSp;
    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by this static field.
        mContext = context.getApplicationContext();
        getSharedPreferences();
    }

    private static SharedPreferences getSharedPreferences() {
        // mContext stays null until init runs; returning null here is what makes every public
        // method fall back to its default or do nothing.
        if (mContext == null)
            return null;
        // Opened lazily in private mode, then cached for every later call.
        if (mSp == null)
            mSp = mContext.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
        return mSp;
    }

    public static String getString(String key, String default_value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return default_value;
        return sharedPreferences.getString(key, default_value);
    }

    public static void setString(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return;
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        applyToEditor(editor);
    }

    public static int getInt(String key, int default_value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return default_value;
        return sharedPreferences.getInt(key, default_value);
    }

    public static void setInt(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return;
        Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        applyToEditor(editor);
    }

    public static long getLong(String key, long default_value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return default_value;
        return sharedPreferences.getLong(key, default_value);
    }

    public static void setLong(String key, long value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return;
        Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        applyToEditor(editor);
    }

    @SuppressLint("NewApi")
    private static void applyToEditor(Editor editor) {
        // apply updates memory at once and writes to disk asynchronously, while commit, used on
        // older releases, writes synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static Set<String> getAllKey() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return null;
        // Returns the keys of every stored entry, whatever the type of its value.
        return sharedPreferences.getAll().keySet();
    }

    public static void removeKey(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null)
            return;
        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        applyToEditor(editor);
    }
}
