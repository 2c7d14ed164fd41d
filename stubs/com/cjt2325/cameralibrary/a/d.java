// Stand-in for the camera library's JCameraListener (named as the tree calls it): a picture taken,
// or a video recorded.
package com.cjt2325.cameralibrary.a;

import android.graphics.Bitmap;

public interface d {
    void a(Bitmap bitmap);

    void a(String url, Bitmap firstFrame);
}
