package com.raltatia.datacollection.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a usable configuration: JSON with a "content" object of at least 10 characters ("{}" is
 * not one).
 */
public final class ConfigParser {
    /** The configuration text when usable, else null. */
    public String parse(String text) {
        try {
            return new JSONObject(text).getJSONObject("content").toString().length() >= 10 ? text : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
