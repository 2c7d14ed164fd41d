/*
 * Draws a ring that grows out from behind a centred icon and fades, and the view redraws itself
 * every 100 ms once it has first been drawn. On each frame the ring radius grows 10 px beyond half
 * the icon width, up to 60 px, and its alpha falls by 50 from 200. Each value wraps back when it
 * reaches its end.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonex.translator.R;

public class VoiceWaveView extends View {

    private Paint paint;
    private final float startRadius = 0f;
    private final float endRadius = 60f;
    private final int maxAlpha = 200;
    private float ringOffset;
    private int alpha;
    private Bitmap icon;

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.color_0debaf));
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_voice_translate);
        alpha = maxAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, icon.getWidth() / 2 + ringOffset, paint);
        paint.setAlpha(200);
        if (icon != null) {
            canvas.drawBitmap(icon, getWidth() / 2 - icon.getWidth() / 2,
                    getHeight() / 2 - icon.getHeight() / 2, paint);
        }
        postInvalidateDelayed(100);
        // Alpha runs 200, 150, 100, 50, 0 and then back to 200, a five-frame cycle. The offset
        // runs 0 to 60 in steps of 10, a seven-frame cycle, so the two cycles drift against each
        // other.
        if (alpha > 0) {
            alpha -= maxAlpha / 4;
        } else {
            alpha = maxAlpha;
        }
        if (ringOffset < endRadius) {
            ringOffset += (endRadius - startRadius) / 6;
        } else {
            ringOffset = 0;
        }
    }
}
