/*
 * Wraps Glide so screens can load images into ImageViews, warm the cache and save images to the
 * device gallery. Each view loader first calls isContextAlive on the view's context and skips the
 * request when its Activity is finishing or destroyed. It then builds RequestOptions (center crop,
 * placeholder and error image, rounded or top-corner transforms, or circle crop) and sends any
 * exception to Reporter instead of rethrowing it. The preload methods use the application context
 * from AppState, so they do not depend on any screen. A save goes from a URL or resource through
 * createSaveTarget, then a background executor, then saveBitmapToGallery, and finally onSaved is
 * posted back through ThreadUtils.
 */
package com.teltario.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.utils.CornerTransform;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;

// 封装Glide图片加载工具类
public class ImageLoader {

    // 加载图片
    public static void loadImage(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Starting a Glide load for a destroyed Activity can throw, so when this check fails
        // nothing is requested and the view keeps whatever it already showed.
        if (isContextAlive(context)) {
            try {
                Glide.with(imageView.getContext())
                        .load(url)
                        .apply(createCenterCropOptions())
                        .into(imageView);
            } catch (Exception e) {
                // Failures are reported rather than rethrown, so no Exception reaches the caller
                // of this method.
                Reporter.reportException(e);
            }
        }
    }

    // 加载图片（带默认图片）
    public static void loadImageWithPlaceholder(ImageView imageView, String url, int errorImageRes) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                // The same drawable resource is shown while loading and on failure; unlike
                // loadImage, no center crop is applied here.
                RequestOptions options = new RequestOptions()
                        .placeholder(errorImageRes)
                        .error(errorImageRes);

                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    /**
     * Loads a URL with a center crop and all corners rounded. The radius argument goes through
     * DensityUtils.dpToPx first, so callers pass it in that helper's input unit, not in raw
     * pixels.
     */
    public static void loadRoundedImage(ImageView imageView, String url, int radius) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                radius = DensityUtils.dpToPx(imageView.getContext(), radius);
                RequestOptions options = new RequestOptions()
                        .transforms(new CenterCrop(), new RoundedCorners(radius));
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    /**
     * Uses the same converted radius as loadRoundedImage, but the shape comes from CornerTransform
     * with CornerType.TOP, and no separate center crop is added.
     */
    public static void loadTopCroppedImage(ImageView imageView, String url, int radius) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                radius = DensityUtils.dpToPx(imageView.getContext(), radius);
                RequestOptions options = new RequestOptions()
                        .transform(new CornerTransform(radius, 0, CornerTransform.CornerType.TOP));

                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    // 加载图片
    public static void loadImage(ImageView imageView, int resource) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                Glide.with(imageView.getContext())
                        .load(resource)
                        .apply(createCenterCropOptions())
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    /**
     * Circle-cropped URL load; the given resource serves as both placeholder and error image, as
     * in loadImageWithPlaceholder.
     */
    public static void loadCircleImage(ImageView imageView, String url, int errorImageRes) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                RequestOptions options = new RequestOptions()
                        .circleCrop()
                        .placeholder(errorImageRes)
                        .error(errorImageRes);
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    /**
     * Resource-id counterpart of loadTopCroppedImage, with the same radius conversion and
     * top-corner transform.
     */
    public static void loadTopCroppedResource(ImageView imageView, int resource, int radius) {
        Context context = imageView.getContext();
        if (isContextAlive(context)) {
            try {
                radius = DensityUtils.dpToPx(imageView.getContext(), radius);
                RequestOptions options = new RequestOptions()
                        .transform(new CornerTransform(radius, 0, CornerTransform.CornerType.TOP));

                Glide.with(context)
                        .load(resource)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                Reporter.reportException(e);
            }
        }
    }

    /**
     * Decodes the URL to a Bitmap and delivers it to the caller's target. Because it uses the
     * application context, no Activity lifecycle cancels the request, so the caller must clear the
     * target itself.
     */
    public static void preloadBitmap(String url, Target<Bitmap> target) {
        try {
            Glide.with(AppState.appContext)
                    .asBitmap()
                    .load(url)
                    .into(target);
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    // 预加载图片
    public static void preloadImage(String url) {
        // Fills Glide's caches without any view, so a later load of the same URL can be served
        // from cache; the loaded result itself is not kept here.
        try {
            Glide.with(AppState.appContext)
                    .load(url)
                    .preload();
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    // 创建中心裁剪方案
    private static RequestOptions createCenterCropOptions() {
        // Shared by both loadImage overloads so they crop the same way.
        return new RequestOptions().centerCrop();
    }

    /**
     * Returns false only for null, or for an Activity that is destroyed or finishing. Any other
     * Context is treated as alive, including a wrapper whose base is an Activity, because the
     * instanceof check sees only the wrapper.
     */
    public static boolean isContextAlive(Context context) {
        // 先判断上下文是否为null
        if (context == null) {
            return false;
        }
        // 判断是否是Activity类型
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 检查Activity状态
            return !(activity.isDestroyed() || activity.isFinishing());
        }
        // 非Activity类型上下文（如Application、Service）视为有效
        return true;
    }

    /**
     * 保存图片
     *
     * @param context  上下文
     * @param url      图片URL
     * @param listener 保存成功回调
     */
    public static void saveImageFromUrl(
            Context context,
            String url,
            ImageSaveListener listener
    ) {
        // No alive check is done here. If Glide.with throws, the exception is reported and neither
        // the listener nor a toast is triggered.
        try {
            Glide.with(context)
                    .load(url)
                    .into(createSaveTarget(context, listener));
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    /**
     * Resource-id counterpart of saveImageFromUrl; it shares the same target and callbacks.
     */
    public static void saveImageFromResource(Context context, int resId, ImageSaveListener listener) {
        try {
            Glide.with(context)
                    .load(resId)
                    .into(createSaveTarget(context, listener));
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    private static CustomTarget<Drawable> createSaveTarget(
            Context context,
            ImageSaveListener listener
    ) {
        // This target is not bound to a view. Glide delivers the drawable on the main thread, so
        // the gallery insert is handed to the ThreadUtils executor to keep that disk work off the
        // main thread.
        return new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                ThreadUtils.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only BitmapDrawable results are saved. Other drawables, such as animated
                        // GIFs, are dropped with no listener call and no toast.
                        if (resource instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            saveBitmapToGallery(context, bitmapDrawable.getBitmap(), listener);
                        }
                    }
                });
            }

            // There is no view or held resource to clear, so a clear does nothing.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            // Only a failed load shows this toast; a failed gallery insert in saveBitmapToGallery
            // is only reported.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                ThreadUtils.getInstance().showToast(context, "图片保存失败");
            }
        };
    }

    /**
     * Runs on whatever thread calls it; createSaveTarget calls it from the executor. The title
     * appends the current time in milliseconds, so saves made in different milliseconds get
     * distinct titles.
     */
    public static void saveBitmapToGallery(
            Context context,
            Bitmap bitmap,
            ImageSaveListener listener
    ) {
        try {
            String savedUri = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    bitmap,
                    "示例客服_" + System.currentTimeMillis(),
                    "示例游戏"
            );
            // A null result means no gallery entry was created, so the method returns quietly
            // without calling the listener.
            if (savedUri == null) {
                return;
            }
            // onSaved is posted through ThreadUtils only after insertImage returns a non-null
            // result without throwing. If it throws, the exception is reported and the listener is
            // not called.
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaved();
                }
            });
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    /**
     * Receives no arguments, so the caller learns only that a save succeeded, not the Uri it
     * produced.
     */
    public interface ImageSaveListener {
        void onSaved();
    }
}
