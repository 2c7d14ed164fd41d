// Stand-in for the camera library's ErrorListener (named as the tree calls it).
package com.cjt2325.cameralibrary.a;

public interface c {
    void a();

    void b();
}
