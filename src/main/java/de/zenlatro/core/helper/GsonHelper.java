/*
 * Keeps one shared Gson for all JSON conversions. It is built on first use with the default date
 * pattern, unless CreateBuilder already ran; a later CreateBuilder call replaces it for all
 * callers.
 */
package de.zenlatro.core.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The program's JSON: every date is written and read in one pattern, so that an object read from
 * an answer can be sent back in a request.
 */
public class GsonHelper {

    private static Gson m_gson = null;

    /// Sets up the Gson with the given date pattern, null for MyCalendar.DATUM_ZEIT_FORMAT.
    public static void CreateBuilder(String date_pattern) {
        // With the default pattern dd.MM.yyyy HH:mm:ss, dates keep whole seconds only, so
        // milliseconds are lost on a round trip.
        m_gson = new GsonBuilder().setDateFormat(date_pattern == null ? MyCalendar.DATUM_ZEIT_FORMAT : date_pattern).create();
    }

    private static Gson GetGson() {
        if (m_gson == null) {
            CreateBuilder(null);
        }
        return m_gson;
    }

    public static String GetGsonString(Object object) {
        return GetGson().toJson(object);
    }

    public static Object GetGsonObject(String json, Class<?> type) {
        return GetGson().fromJson(json, type);
    }
}
