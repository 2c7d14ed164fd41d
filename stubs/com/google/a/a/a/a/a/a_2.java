// Stand-in for the desugar tool's ThrowableExtension (named as the tree calls it): prints the
// stack trace.
package com.google.a.a.a.a.a;

public class a_2 {
    public static void a(Throwable t) {
        t.printStackTrace();
    }
}
