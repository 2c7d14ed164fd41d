/*
 * In-memory list of dictionary descriptors backed by a DescriptorStore: load replaces the list
 * with what the store holds, and add appends one entry and persists it. Iteration walks the
 * in-memory list in insertion order.
 */
package com.solvonex.translator.model;

import com.solvonex.translator.dictionary.DictionaryManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The dictionaries the app knows, kept in a DescriptorStore so that they outlive a restart.
 */
public class SlobDescriptorList implements Iterable<SlobDescriptor> {
    private final DictionaryManager manager;
    private final DescriptorStore<SlobDescriptor> store;
    private final List<SlobDescriptor> list = new ArrayList<>();

    public SlobDescriptorList(DictionaryManager manager, DescriptorStore<SlobDescriptor> store) {
        this.manager = manager;
        this.store = store;
    }

    public void load() {
        // Clearing first makes load a full reload, so calling it twice does not duplicate entries.
        list.clear();
        list.addAll(store.load(SlobDescriptor.class));
    }

    public int size() {
        return list.size();
    }

    public void add(SlobDescriptor descriptor) {
        // The descriptor stays in the list even when saving fails; the IOException is only
        // printed, so memory and store can then differ.
        list.add(descriptor);
        try {
            store.save(descriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Iterator<SlobDescriptor> iterator() {
        return list.iterator();
    }
}
