/*
 * Loads the channel config once from an asset file into a static JSON object and answers string
 * lookups from it. Two runtime flags, for logging and test mode, sit beside it; they are set in
 * code, not read from the file.
 */
package com.torsavo.cnchannel.base.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's settings: one JSON object of string values in assets/DataConfig.json.
 */
public class DataConfigUtil {
    private static final String TAG = "DataConfigUtil";
    private static final String CONFIG_FILE = "DataConfig.json";
    /**
     * Starts as an empty object, so lookups made before init, or after a failed load, return the
     * default instead of throwing.
     */
    private static JSONObject sConfig = new JSONObject();
    /**
     * Both flags are false until set by code.
     */
    private static boolean sLogOpen = false;
    private static boolean sTestMode = false;

    public static void initAssetsConfigDataUtil(Context context) {
        try (InputStream input = context.getAssets().open(CONFIG_FILE)) {
            // The asset is copied in 1 KB chunks and decoded as UTF-8 in one go, so a multi-byte
            // character split across chunks stays whole.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // A successful parse replaces the whole object; on a read or parse failure, the
            // earlier object stays in place.
            sConfig = new JSONObject(output.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + CONFIG_FILE, e);
        }
    }

    /**
     * "" for a missing key, and before init.
     */
    public static String getStringByKey(String key) {
        return sConfig.optString(key, "");
    }

    public static void setLogOpen(boolean value) {
        sLogOpen = value;
    }

    public static boolean isLogOpen() {
        return sLogOpen;
    }

    public static void setTestMode(boolean value) {
        sTestMode = value;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }
}
