/*
 * Moves a view up so that an anchor view stays clear of the soft keyboard, animating the view's
 * top and bottom margins over 200 ms. With no keyboard or no anchor, the target shift is zero and
 * the view animates back to no offset.
 */
package com.teltario.sdk.common.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.teltario.sdk.config.AppState;

public class ViewShiftUtils {
    /**
     * 当弹出键盘时，将view上移一段距离
     *
     * @param view           要移动的view
     * @param anchorView     参照view
     * @param keyboardHeight 键盘高度
     */
    public static void shiftAboveKeyboard(final View view, View anchorView,
                                          int keyboardHeight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only views whose layout params carry margins can be shifted; others are left as they
        // are.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        final int spacingFromButton = DensityUtils.dp2px(view.getContext(), 20.0F);
        int targetMargin = 0;
        if (keyboardHeight > 0 && anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int anchorY = location[1];
            final int anchorHeight = anchorView.getHeight();
            // Adding the current bottom margin undoes the shift already applied, giving the
            // anchor's unshifted bottom on screen.
            int viewBottom = anchorY + anchorHeight + marginParams.bottomMargin; // anchorBottom

            DisplayMetrics displayMetrics = AppState.appContext.getResources().getDisplayMetrics();
            // Screen height minus keyboard height is the top edge of the keyboard.
            int screenYOnLow = displayMetrics.heightPixels - keyboardHeight;
            int spacing = screenYOnLow - viewBottom;
            if (spacing < spacingFromButton) {
                // The shift is the smaller of the amount that centres the anchor above the
                // keyboard and the amount that leaves 20 dp of gap. For example, with the keyboard
                // top at 1000, an anchor of height 200 ending at 950, and 20 dp = 60 px: spacing
                // is 50, centre needs 350, gap needs 10, so the target is 10.
                int needMarginForCenter = (screenYOnLow - anchorHeight) / 2 - spacing;
                int needMarginForTopOnLow = spacingFromButton - spacing;
                if (needMarginForCenter > 0) {
                    targetMargin = Math.min(needMarginForCenter, needMarginForTopOnLow);
                }
            }
        }

        final int targetShift = targetMargin;
        final int bottomMargin = marginParams.bottomMargin;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                final int top;
                // Interpolates from the current margin to the target. With no target, it eases
                // from the current margin back to 0.
                if (targetShift > 0) {
                    top = targetShift > bottomMargin ?
                            bottomMargin + (int) ((targetShift - bottomMargin) * interpolatedTime) :
                            bottomMargin - (int) ((bottomMargin - targetShift) * interpolatedTime);
                } else {
                    top = (int) (bottomMargin * (1 - interpolatedTime));
                }
                // A negative top margin with an equal positive bottom margin moves the view up by
                // top without changing its height. Left and right margins are reset to 0.
                marginParams.setMargins(0, -top, 0, top);
                view.setLayoutParams(marginParams);
            }
        };
        a.setDuration(200);
        view.startAnimation(a);
    }
}
