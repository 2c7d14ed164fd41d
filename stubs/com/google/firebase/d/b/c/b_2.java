// Stand-in for ML Kit's FirebaseVisionImageMetadata (named as the tree calls it) and its Builder.
package com.google.firebase.d.b.c;

public class b_2 {
    public int format, width, height, rotation;

    public static class a_2 {
        private final b_2 m = new b_2();

        public a_2 d(int format) {
            m.format = format;
            return this;
        }

        public a_2 a(int width) {
            m.width = width;
            return this;
        }

        public a_2 b(int height) {
            m.height = height;
            return this;
        }

        public a_2 c(int rotation) {
            m.rotation = rotation;
            return this;
        }

        public b_2 a() {
            return m;
        }
    }
}
