package com.solvonex.translator.model;

/**
 * Finds dictionary files for DictionaryManager; today the one bundled file is registered directly.
 */
public class DictionaryFinder {
}
