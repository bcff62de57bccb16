/*
 * Converts an Android Bundle into a JSONObject, one key at a time. parseBundle is the public entry
 * point and wraps the recursive worker. For each key, the worker tries the supported array types
 * in a fixed order, skips byte arrays, recurses into nested Bundles and stores any other value
 * directly. A JSONException anywhere inside the worker, including in a nested Bundle, reaches
 * parseBundle, which logs it and returns an empty object instead of a partial one.
 */
package com.eltanix.bf_core.utility;

import android.os.Bundle;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class BundleToJson {

    public static JSONObject parseBundle(Bundle bundle)
    {
        // This empty object is what is returned when the worker throws, so a single failure
        // discards every key converted so far.
        JSONObject json = new JSONObject();
        try
        {
            json =  _parseBundle(bundle);
        }
        catch(JSONException e)
        {
            BFSDebug.e(e.toString());
        }

        return json;
    }

    private static JSONObject _parseBundle(Bundle bundle) throws JSONException
    {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // The typed Bundle getters return null when the key holds another type, so each probe
            // falls through to the next one; the continue after each match keeps a key from being
            // stored twice.
            String[] strArr = bundle.getStringArray(key);
            if (strArr != null) {
                JSONArray jsonArr = new JSONArray();
                for (String str : strArr) {
                    jsonArr.put(str);
                }
                json.put(key, jsonArr);
                continue;
            }

            int[] intArr = bundle.getIntArray(key);
            if (intArr != null) {
                JSONArray jsonArr = new JSONArray();
                for (int i : intArr) {
                    jsonArr.put(i);
                }
                json.put(key, jsonArr);
                continue;
            }

            float[] floatArr = bundle.getFloatArray(key);
            if (floatArr != null) {
                JSONArray jsonArr = new JSONArray();
                for (float f : floatArr) {
                    jsonArr.put(f);
                }
                json.put(key, jsonArr);
                continue;
            }

            short[] shortArr = bundle.getShortArray(key);
            if (shortArr != null) {
                JSONArray jsonArr = new JSONArray();
                for (short s : shortArr) {
                    jsonArr.put(s);
                }
                json.put(key, jsonArr);
                continue;
            }

            char[] charArr = bundle.getCharArray(key);
            if (charArr != null) {
                JSONArray jsonArr = new JSONArray();
                for (char c : charArr) {
                    // A char widens to int here, so 'A' is stored as the number 65, not as a
                    // one-letter string.
                    jsonArr.put(c);
                }
                json.put(key, jsonArr);
                continue;
            }

            // byte arrays are skipped
            byte[] byteArr = bundle.getByteArray(key);
            if (byteArr != null) {
                continue;
            }

            Object obj = bundle.get(key);
            if (obj instanceof Bundle) {
                json.put(key, _parseBundle((Bundle)obj));
                continue;
            }

            try {
                json.put(key, obj);
            }
            catch(JSONException e) {
                // values that cannot be stored in JSON are ignored
            }
        }

        return json;
    }
}
