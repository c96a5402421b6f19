/*
 * Draws an image span centered on the middle of the text's ascent-to-descent box instead of on the
 * baseline. getSize grows the line's font metrics around that middle so a tall drawable fits, and
 * draw moves the canvas to the same vertical center.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {
    public CenterImageSpan(Context context, int resId) {
        super(context, resId);
    }

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Bottom of the text box (y + descent), minus half the font height, minus half the
        // drawable height. Example: y 100, ascent -30, descent 10 and a drawable 20 tall give 110
        // - 20 - 10 = 80, so the image spans 80 to 100 around the text's middle at 90.
        int transY = (fontMetrics.descent + y) - (fontMetrics.descent - fontMetrics.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.descent - fontMetrics.ascent;
            int centerY = fontMetrics.ascent + fontHeight / 2;
            int drawableHeight = bounds.bottom - bounds.top;
            // Values are relative to the baseline: ascent -30 and descent 10 give centerY -10, so
            // a drawable 60 tall sets top and ascent to -40 and descent and bottom to 21.
            fm.top = (centerY - drawableHeight / 2);
            fm.ascent = (centerY - drawableHeight / 2);
            fm.descent = (centerY + drawableHeight / 2 + 1);
            fm.bottom = (centerY + drawableHeight / 2 + 1);
        }
        return bounds.right;
    }
}
