/*
 * Stores and reads a contact filter's settings in a JSONObject: an int type under "type" and
 * arrays of long ids under "providers" and "ids". The typed put and get pairs delegate to
 * putIdArray and getIdArray, which convert between ArrayList<Long> and JSONArray. JSON errors are
 * logged at debug level and show up as a false result or a null list instead of being thrown.
 */
package com.motorola.cgallery.widget;

import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSetting {
    static private final String TAG = BGUtils.getCGTag("FltrStting");

    public static final String SETTING_PROVIDERS = "providers";
    public static final String SETTING_CONTACT_IDS = "ids";
    public static final String SETTING_TYPE = "type";

    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_CONTACTS = 1;
    public static final int FILTER_TYPE_GROUPS = 2;
    public static final int FILTER_TYPE_ME = 3;


    public static boolean putProviderIds(JSONObject settings, ArrayList<Long> ids) {
        return putIdArray(settings, SETTING_PROVIDERS, ids);
    }

    public static ArrayList<Long> getProviderIds(JSONObject settings) {
        return getIdArray(settings, SETTING_PROVIDERS);
    }

    public static boolean putContactIds(JSONObject settings, ArrayList<Long> ids) {
        return putIdArray(settings, SETTING_CONTACT_IDS, ids);
    }

    public static ArrayList<Long> getContactIds(JSONObject settings) {
        return getIdArray(settings, SETTING_CONTACT_IDS);
    }

    /**
     * A null list removes the key and returns false, so false means either cleared or failed; true
     * comes only after the array has been stored.
     */
    public static boolean putIdArray(JSONObject settings, String settingName, ArrayList<Long> ids) {
        boolean res = false;
        if (ids != null) {
            try {
                JSONArray jArray = new JSONArray(ids);
                settings.putOpt(settingName, jArray);
                res = true;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.v(TAG, "put array: ", jArray);
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, e, "Unable to save ids");
                }
            }
        } else {
            settings.remove(settingName);
        }
        return res;
    }

    /**
     * Returns null when settings is null or the key is absent or not an array, and an empty array
     * gives an empty list. If an element can't be read as a long, the list built so far is
     * returned with only the earlier elements.
     */
    public static ArrayList<Long> getIdArray(JSONObject settings, String settingName) {
        ArrayList<Long> ids = null;
        if (settings != null) {
            try {
                JSONArray jArray = settings.optJSONArray(settingName);
                if (jArray != null) {
                    final int len = jArray.length();
                    ids = new ArrayList<Long>(len);
                    for (int i = 0; i < len; i++) {
                        ids.add(jArray.getLong(i));
                    }
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, e, "Unable to read ids");
                }
            }
        }
        return ids;
    }

    /**
     * The type is written before the ids, so with a null ids list the type is still saved, the ids
     * key is removed and false is returned.
     */
    public static boolean putContactFilterType(JSONObject settings, int type, ArrayList<Long> ids) {
        boolean res = false;
        try {
            settings.put(SETTING_TYPE, type);
            res = putContactIds(settings, ids);
        } catch (JSONException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, e, "Unable to save filter type");
            }
        }
        return res;
    }

    public static int getContactFilterType(JSONObject settings) {
        // A missing type, or one not readable as an int, reads as 0, which equals FILTER_TYPE_ALL.
        return settings != null ? settings.optInt(SETTING_TYPE) : 0;
    }
}
