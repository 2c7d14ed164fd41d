// Stand-in for Play services' RuntimeExecutionException (named as the tree calls it).
package com.google.android.gms.b;

public class f extends RuntimeException {
    public f(Throwable cause) {
        super(cause);
    }
}
