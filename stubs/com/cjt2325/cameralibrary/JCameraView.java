// Plain stand-in for the camera library's JCameraView (a device: not rebuilt). It never delivers a
// camera frame: it shows a picture it is given with b(Bitmap, boolean) and hands it to its
// JCameraListener when the user confirms it. Its buttons: gallery (left), flash (right), cancel and
// OK.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.a.b_2;
import com.cjt2325.cameralibrary.a.c;
import com.cjt2325.cameralibrary.a.d;

public class JCameraView extends FrameLayout {
    private final ImageView picture;
    private final Button confirm;
    private Bitmap shown;
    private d cameraListener;
    private b_2 leftListener, rightListener, cancelListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new ImageView(context);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        bar.addView(button(context, "Gallery", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) leftListener.a();
            }
        }));
        bar.addView(button(context, "Flash", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) rightListener.a();
            }
        }));
        bar.addView(button(context, "Cancel", new OnClickListener() {
            @Override
            public void onClick(View v) {
                g();
                if (cancelListener != null) cancelListener.a();
            }
        }));
        confirm = button(context, "OK", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null && cameraListener != null) cameraListener.a(shown);
            }
        });
        confirm.setEnabled(false);
        bar.addView(confirm);
    }

    private static Button button(Context context, String text, OnClickListener listener) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /**
     * These four settings are ignored here. The library's view uses them for the video save path,
     * the capture and record buttons, the tip text and the recording quality.
     */
    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int features) {
    }

    public void setTip(String tip) {
    }

    public void setMediaQuality(int quality) {
    }

    /**
     * The listener is dropped, so neither of its methods is ever called. The library's view calls
     * it when the camera cannot be opened or audio permission is missing.
     */
    public void setErrorLisenter(c listener) {
    }

    public void setJCameraLisenter(d listener) {
        this.cameraListener = listener;
    }

    public void setLeftClickListener(b_2 listener) {
        this.leftListener = listener;
    }

    public void setRightClickListener(b_2 listener) {
        this.rightListener = listener;
    }

    public void setCancelClickListener(b_2 listener) {
        this.cancelListener = listener;
    }

    /** Shows a picture for the user to confirm. */
    public void b(Bitmap bitmap, boolean confirmable) {
        shown = bitmap;
        picture.setImageBitmap(bitmap);
        confirm.setEnabled(confirmable);
    }

    /** Whether the view is busy recording: never, there is no camera. */
    public boolean f() {
        return false;
    }

    /** Back to the (empty) preview. */
    public void g() {
        shown = null;
        picture.setImageBitmap(null);
        confirm.setEnabled(false);
    }

    /** The picture was handed on. */
    public void e() {
        confirm.setEnabled(false);
    }

    /** onResume: no camera to open. */
    public void b() {
    }

    /** onPause: no camera to close. */
    public void c() {
    }
}
