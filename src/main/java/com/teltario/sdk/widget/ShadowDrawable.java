/*
 * Draws a rounded card with a drop shadow as a view background. The shadow paint carries a shadow
 * layer but has a transparent colour, so it produces only the shadow, and the background paint
 * then fills the same rounded rectangle on top. The card's rectangle is recomputed whenever the
 * bounds change. The static setters build the drawable and install it on a view.
 */
package com.teltario.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.teltario.sdk.common.utils.DensityUtils;

/**
 * Background of a rounded card with a drop shadow around it. The card is inset by the shadow
 * radius (plus the offset) so the shadow fits inside the view's bounds. The shadow layer needs
 * software drawing, so the view is switched to a software layer.
 */
public class ShadowDrawable extends Drawable {
    private final Paint shadowPaint;
    private final Paint bgPaint;
    private final int shapeRadius;
    private final int shadowRadius;
    private final float offsetX;
    private final float offsetY;
    private RectF rect;

    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, float offsetX, float offsetY) {
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A transparent fill keeps only the shadow layer visible from this paint.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The card is moved back against the offset so the shifted shadow stays inside the bounds.
        // With bounds 0 to 100, a shadow radius of 10 and offsetY of 2, the top is 0 + 10 − 2 = 8
        // and the bottom is 100 − 10 − 2 = 88.
        rect = new RectF(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is drawn first so that the card's fill then covers all of it except the
        // blurred edge.
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the shadow paint takes the alpha; the card's fill keeps its own colour.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * White card, 5dp corners, a light 5dp shadow dropped 1dp down.
     */
    public static void setDefaultShadowDrawable(View view) {
        // Radii and the offset are converted from dp to pixels, because setShadowDrawable takes
        // pixels.
        setShadowDrawable(view, Color.WHITE, DensityUtils.dpToPx(view.getContext(), 5),
                Color.parseColor("#26000000"), DensityUtils.dpToPx(view.getContext(), 5), 0,
                DensityUtils.dpToPx(view.getContext(), 1));
    }

    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, float offsetX, float offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }
}
