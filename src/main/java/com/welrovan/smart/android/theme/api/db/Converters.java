package com.welrovan.smart.android.theme.api.db;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists are stored as JSON array text, e.g. ["NEW","PROMO"], so a tag is matched in SQL as *"TAG"*.
 */
public class Converters {

    /**
     * A null list is stored as an empty array, never as NULL.
     */
    @TypeConverter
    public static String saveList(List<String> list) {
        return list == null ? "[]" : new JSONArray(list).toString();
    }

    /**
     * NULL or text that is not an array gives an empty list.
     */
    @TypeConverter
    public static List<String> restoreList(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        // Parsing stops at the first element that fails. Elements read before it stay in the
        // returned list.
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException ignore) {
        }
        return list;
    }
}
