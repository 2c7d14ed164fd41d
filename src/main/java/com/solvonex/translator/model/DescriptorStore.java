/*
 * Each descriptor is written to <id>.json in the folder, and load reads back every .json file
 * there. Ids therefore name files: two descriptors with the same id share one file, and the later
 * save replaces the earlier one.
 */
package com.solvonex.translator.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps descriptors as JSON files, one per id, in a folder, written and read through the given
 * ObjectMapper.
 */
public class DescriptorStore<T extends BaseDescriptor> {
    private final ObjectMapper mapper;
    private final File dir;

    public DescriptorStore(ObjectMapper mapper, File dir) {
        this.mapper = mapper;
        this.dir = dir;
    }

    /** Every stored descriptor; a file that does not parse is skipped. */
    public List<T> load(Class<T> type) {
        List<T> result = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, e.g. before the first
        // save, and that case counts as empty.
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                try {
                    result.add(mapper.readValue(f, type));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void save(T descriptor) throws IOException {
        // Creates the folder, along with any missing parents, before the first write.
        dir.mkdirs();
        mapper.writeValue(new File(dir, descriptor.id + ".json"), descriptor);
    }
}
