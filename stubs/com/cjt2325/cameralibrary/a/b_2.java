// Stand-in for the camera library's ClickListener (named as the tree calls it).
package com.cjt2325.cameralibrary.a;

public interface b_2 {
    void a();
}
