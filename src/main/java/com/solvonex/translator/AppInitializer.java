/*
 * Keeps one application context in a lazily created instance, and init() creates the dictionary
 * manager and speech player singletons with it, so init() has to run before any screen reaches
 * those singletons.
 */
package com.solvonex.translator;

import android.content.Context;

import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.util.SpeechPlayer;

/**
 * Creates the process-wide singletons that keep the context they are first given, with the
 * application context, before any screen asks for them with its own: the dictionary manager and
 * the speech player would otherwise hold on to the first Activity for the life of the process.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private final Context context;

    private AppInitializer(Context context) {
        // The Activity passed to the first getInstance call is never stored; only its application
        // context is kept.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on first use still create one instance; every later call
     * ignores the context it is given.
     */
    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    public void init() {
        DictionaryManager.getInstance(context);
        SpeechPlayer.getInstance(context);
    }
}
