package com.teltario.sdk.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截图工具
 */
public class ScreenshotUtils {

    /**
     * Draws the view into a bitmap and inserts it into the system gallery; false if the insert
     * fails.
     */
    public static boolean saveViewToGallery(ContentResolver resolver, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String title = "screenshot_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, title) != null;
    }
}
