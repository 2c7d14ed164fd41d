/*
 * Process-wide singleton that manages the offline dictionaries. It keeps a descriptor list
 * persisted through a DescriptorStore in the app-private "dictionaries" directory and a Slobber
 * that serves the opened Slob files. copyDictionaryFromAssets places the bundled en-to-es file
 * under the app's offline directory. registerDictionaryFile then adds or reactivates that file's
 * descriptor and reopens every listed dictionary into the Slobber, where getActiveSlobs and
 * getSlob read them. loadDictionary runs an OffLineTask in the background and keeps only the most
 * recent request.
 */
package com.solvonex.translator.dictionary;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvonex.translator.model.DescriptorStore;
import com.solvonex.translator.model.DictionaryFinder;
import com.solvonex.translator.model.OffLineTask;
import com.solvonex.translator.model.SlobDescriptor;
import com.solvonex.translator.model.SlobDescriptorList;
import com.solvonex.translator.util.IoUtils;

import itkach.slob.Slob;
import itkach.slobber.Slobber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DictionaryManager {

    @NonNull
    private Context context;
    @NonNull
    private DescriptorStore<SlobDescriptor> descriptorStore;
    @NonNull
    private ObjectMapper mapper;
    @NonNull
    private Slobber slobber;
    @NonNull
    private SlobDescriptorList descriptors;

    private OffLineTask loadTask;


    /**
     * Volatile is required for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed manager.
     */
    private static volatile DictionaryManager instance;

    private DictionaryFinder finder = new DictionaryFinder();

    private DictionaryManager(@NonNull Context context) {
        this.context = context;
        mapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so stored descriptors that carry extra fields still
        // deserialize.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        descriptorStore = new DescriptorStore<>(
                mapper, this.context.getDir("dictionaries", Context.MODE_PRIVATE));

        slobber = new Slobber();
        descriptors = new SlobDescriptorList(this, descriptorStore);
        // Descriptors are read from disk during construction, so the first getInstance call does
        // that I/O on the calling thread.
        descriptors.load();
    }

    /**
     * The context given on the first call is kept for the life of the process, and later calls
     * ignore their argument.
     */
    @NonNull
    public static DictionaryManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (DictionaryManager.class) {
                if (instance == null) {
                    instance = new DictionaryManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any previous task that has not finished is cancelled with interruption before the new one
     * starts, so only the latest request keeps running.
     */
    public void loadDictionary(@NonNull String filePath, @Nullable DictionaryLoadListener listener) {
        if (loadTask != null) {
            AsyncTask.Status status = loadTask.getStatus();
            if (AsyncTask.Status.FINISHED != status) {
                loadTask.cancel(true /* mayInterruptIfRunning */);
            }
            loadTask = null;
        }
        loadTask = new OffLineTask(listener);
        loadTask.execute(filePath);
    }

    /**
     * Only active descriptors whose id the Slobber currently knows are returned. For example, with
     * three descriptors where two are active and one of those is not open, the result has one
     * element.
     */
    public Slob[] getActiveSlobs() {
        List<Slob> slobs = new ArrayList<Slob>(descriptors.size());

        for (SlobDescriptor descriptor : descriptors) {
            if (descriptor.active) {
                Slob s = slobber.getSlob(descriptor.id);
                if (s != null) {
                    slobs.add(s);
                }
            }
        }
        return slobs.toArray(new Slob[slobs.size()]);
    }


    /**
     * Returns true when the file is missing or its descriptor id is already listed, and false when
     * a new descriptor is appended.
     */
    public synchronized boolean registerDictionaryFile() {
        String filePath = "/data/data/"+context.getPackageName()+"/offline/en-to-es.slob";
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return true;
        }
        SlobDescriptor descriptor = SlobDescriptor.fromFile(file);
        // A descriptor without an id cannot be matched, so it is always appended as new.
        if (descriptor.id != null) {
            for (SlobDescriptor item : descriptors) {
                if (item.id != null) {
                    if (item.id.equals(descriptor.id)) {
                        // The stored descriptor replaces the fresh one, so the stored entry is the
                        // one marked active.
                        descriptor = item;
                        descriptor.active = true;
                        // The open set is cleared, then every listed descriptor is loaded again,
                        // whether or not it is active. Descriptors whose load returns null are
                        // left out.
                        slobber.setSlobs(null);

                        List<Slob> slobs = new ArrayList<Slob>();
                        for (SlobDescriptor d : descriptors) {
                            Slob s = d.load();
                            if (s != null) {
                                slobs.add(s);
                            }
                        }
                        slobber.setSlobs(slobs);
                        return true;
                    }
                }
            }
        }
        descriptor.active = true;
        descriptors.add(descriptor);
        slobber.setSlobs(null);

        List<Slob> slobs = new ArrayList<Slob>();
        for (SlobDescriptor d : descriptors) {
            Slob s = d.load();
            if (s != null) {
                slobs.add(s);
            }
        }
        slobber.setSlobs(slobs);

        // Reached only after the descriptor has been appended, which is how callers can tell a
        // first registration from a repeat.
        return false;
    }

    @Nullable
    public Slob getSlob(String slobId) {
        return slobber == null ? null : slobber.getSlob(slobId);
    }

    /**
     * Copies the bundled dictionary only when the target is missing; an existing file is never
     * overwritten. A copy that fails part way leaves no file behind.
     */
    public void copyDictionaryFromAssets() throws IOException {
        // The asset stream is opened even when the target exists. It is closed on both paths, in
        // the finally block and again at the end.
        InputStream in = context.getAssets().open("en-to-es.slob");
        String filePath = "/data/data/"+context.getPackageName()+"/offline/en-to-es.slob";
        File f = new File(filePath);
        if (!f.exists()) {
            // Missing parent directories are created first, because FileOutputStream cannot create
            // them.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            OutputStream out = null;
            boolean copied = false;
            try {
                out = new FileOutputStream(filePath);
                byte[] buffer = new byte[8192];
                int read = in.read(buffer);
                // in.read returns -1 at the end of the stream, which ends the loop.
                while (read > 0) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }
                out.flush();
                copied = true;
            } finally {
                IoUtils.close(in);
                IoUtils.close(out);
                if (!copied) {
                    f.delete();
                }
            }
        }
        // Closes the stream when the target already existed and the copy branch was skipped.
        IoUtils.close(in);
    }

    /**
     * Passed to OffLineTask by loadDictionary to receive the start, success with dictionary names,
     * or failure of a load.
     */
    public interface DictionaryLoadListener {
        void onLoadStarted();
        void onLoadSucceeded(@NonNull List<String> dictionaryNames);
        void onLoadFailed();
    }
}
