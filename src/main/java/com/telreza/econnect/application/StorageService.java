/*
 * Persists the whole SIM list as one Gson JSON string under a single key of a private preferences
 * file; get reads and decodes it, and save encodes and replaces it entirely.
 */
package com.telreza.econnect.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telreza.econnect.model.item.SIMListItem;

import java.util.ArrayList;

/**
 * Keeps the SIM list as JSON in private shared preferences.
 */
public class StorageService {
    public static final String STORAGE_KEY = "SIMList";
    public static final String LIST_KEY = "list";

    private SharedPreferences storage;
    private Gson gson = new Gson();

    public StorageService(Context context) {
        storage = context.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * An empty list when nothing is stored yet.
     */
    public ArrayList<SIMListItem> get() {
        String json = storage.getString(LIST_KEY, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type through erasure, so Gson builds SIMListItem objects
        // rather than generic maps.
        ArrayList<SIMListItem> list = gson.fromJson(json, new TypeToken<ArrayList<SIMListItem>>() {}.getType());
        // A stored "null", which save writes for a null list, decodes to null and is returned as
        // an empty list.
        return (list == null) ? new ArrayList<SIMListItem>() : list;
    }

    public void save(ArrayList<SIMListItem> list) {
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(LIST_KEY, gson.toJson(list));
        editor.apply();
    }
}
