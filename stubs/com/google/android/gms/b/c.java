// Stand-in for Play services' OnCompleteListener (named as the tree calls it).
package com.google.android.gms.b;

public interface c<T> {
    void a(g<T> task);
}
