// Stand-in for the slob dictionary reader: a small working replacement that reads this project's
// plain dictionary format instead of the binary one. The file is UTF-8 text:
//   slob-plain 1          (first line)
//   id: <dictionary id>   (second line)
//   <key> TAB <entry HTML on one line>   (one line an entry)
package itkach.slob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Slob {
    public static final String MAGIC = "slob-plain 1";
    private final String id;
    private final List<String[]> entries = new ArrayList<>();

    /** Reads a dictionary file; throws when it is not in the format above. */
    public Slob(File file) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String magic = in.readLine();
            String idLine = in.readLine();
            if (!MAGIC.equals(magic) || idLine == null || !idLine.startsWith("id: ")) {
                throw new IOException("Not a slob-plain file: " + file);
            }
            id = idLine.substring(4).trim();
            for (String line; (line = in.readLine()) != null; ) {
                int tab = line.indexOf('\t');
                if (tab > 0) entries.add(new String[]{line.substring(0, tab), line.substring(tab + 1)});
            }
        }
    }

    public String getId() {
        return id;
    }

    /** Entries whose key equals the word, ignoring case, in every slob given, then those that start with it. */
    public static Iterator<Blob> find(String word, Slob... slobs) {
        String w = word.toLowerCase(Locale.ROOT);
        List<Blob> exact = new ArrayList<>(), prefix = new ArrayList<>();
        for (Slob slob : slobs) {
            for (String[] e : slob.entries) {
                String k = e[0].toLowerCase(Locale.ROOT);
                if (k.equals(w)) exact.add(new Blob(e[0], e[1]));
                else if (k.startsWith(w)) prefix.add(new Blob(e[0], e[1]));
            }
        }
        exact.addAll(prefix);
        return exact.iterator();
    }

    public static class Blob {
        public final String key;
        private final String html;

        Blob(String key, String html) {
            this.key = key;
            this.html = html;
        }

        public Content getContent() {
            return new Content("text/html;charset=utf-8", ByteBuffer.wrap(html.getBytes(StandardCharsets.UTF_8)));
        }
    }

    public static class Content {
        public final String type;
        public final ByteBuffer data;

        Content(String type, ByteBuffer data) {
            this.type = type;
            this.data = data;
        }
    }
}
