// Stand-in for Play services' OnFailureListener (named as the tree calls it).
package com.google.android.gms.b;

public interface d {
    void a(Exception e);
}
