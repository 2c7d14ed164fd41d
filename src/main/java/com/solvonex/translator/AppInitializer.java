package com.solvonex.translator;

import android.content.Context;

import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.util.AppSettings;

/**
 * Work the home screen does once the app is up: with offline translation on, the stored
 * dictionaries are opened again, since a new process starts with none open.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private final Context context;

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    public void init() {
        if (AppSettings.isOffLineEnable()) {
            DictionaryManager.getInstance(context).registerDictionaryFile();
        }
    }
}
