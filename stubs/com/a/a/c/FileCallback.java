// Stand-in for OkGo's FileCallback: the body is written to the given file.
package com.a.a.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final File file;

    public FileCallback(File file) {
        this.file = file;
    }

    @Override
    public File convert(okhttp3.Response response) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        // The whole body is copied before success is reported, and no download progress is given,
        // unlike OkGo's FileCallback.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }
}
