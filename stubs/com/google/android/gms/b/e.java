// Stand-in for Play services' OnSuccessListener (named as the tree calls it).
package com.google.android.gms.b;

public interface e<T> {
    void a(T result);
}
