/*
 * Adds page-facing helpers on top of the base bridge. These are closing the host page through the
 * JsApiListener, saving a base64 image to the gallery on a background executor, and opening web
 * pages as new fragments on the MainDialogManager stack. Both page-opening methods pick an
 * Activity from the context or from AppState.currentActivity. They then build a WebFragment whose
 * recommendation flag is copied from the root page's NAVIGATION_ORIGIN_KEY argument.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.NavigationOrigin;
import com.teltario.sdk.view.web.WebFragment;
import com.teltario.sdk.widget.webview.CompletionHandler;

import java.util.List;

public class CommonDjsApi extends BaseDjsApi {
    /**
     * Receives page-close requests from close here and from subclasses; it must be non-null
     * whenever those run.
     */
    protected final DefaultDjsApi.JsApiListener mDefaultApiCallBack;
    /**
     * The two strings saveImage passes back to the page.
     */
    public static final String SAVE_IMAGE_FAILURE = "failure";
    public static final String SAVE_IMAGE_SUCCESS = "success";


    public CommonDjsApi(Context context, DefaultDjsApi.JsApiListener defaultApiCallBack) {
        super(context);
        mDefaultApiCallBack = defaultApiCallBack;
    }

    /**
     * 已废弃
     */
    @Deprecated
    @JavascriptInterface
    public void close() {
        mDefaultApiCallBack.onClosePage();
    }

    @JavascriptInterface
    public void openWeChat(Object args) {
        // The argument from script is ignored.
        LinkRouter.openWeChat(mContext);
    }

    @JavascriptInterface
    public void saveImage(final Object imageBase64, final CompletionHandler<String> handler) {
        // Decoding and saving run on the ThreadUtils executor, off the calling thread.
        ThreadUtils.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-String argument or malformed base64 throws here and lands in the
                    // catch, which answers failure and shows a toast.
                    byte[] bytes = Base64.decode((String) imageBase64, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The success string and toast are sent from onSaved, after ImageLoader
                    // reports that the save completed.
                    ImageLoader.saveBitmapToGallery(mContext, bitmap, new ImageLoader.ImageSaveListener() {
                        @Override
                        public void onSaved() {
                            handler.complete(SAVE_IMAGE_SUCCESS);
                            ThreadUtils.getInstance().showToast(mContext, "保存成功");
                        }
                    });
                } catch (Exception e) {
                    handler.complete(SAVE_IMAGE_FAILURE);
                    e.printStackTrace();
                    ThreadUtils.getInstance().showToast(mContext, "图片保存失败");
                }
            }
        });
    }


    @SuppressWarnings("Deprecation")
    @Deprecated
    @JavascriptInterface
    public void startWebPage(Object urlPath) {
        // Uses the bridge's own context when it is an Activity, and otherwise falls back to the
        // globally tracked current activity.
        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        } else {
            activity = AppState.currentActivity;
        }
        // The script value is appended as a path to a fixed entrance URL, so the page passes a
        // relative path, not a full URL.
        MainDialogManager.getInstance().addFragment(mContext,
                LinkRouter.getDialogFragmentManager(activity),
                getWebPageInstance("https://app-static.example/web/entrance/" + urlPath));
    }

    private BaseFragment getWebPageInstance(String url) {
        // The new page inherits recommendation status from the root page. The flag is true only
        // when the root fragment's NAVIGATION_ORIGIN_KEY argument equals RECOMMEND's name; an
        // empty stack or missing arguments give false.
        boolean isFromRecommendation = false;
        List<BaseFragment> fragments = MainDialogManager.getInstance().getFragmentStack();
        if (!fragments.isEmpty()) {
            BaseFragment rootPage = fragments.get(0);
            Bundle arguments = rootPage.getArguments();
            if (arguments != null
                    && NavigationOrigin.RECOMMEND.name().equals(arguments.getString("NAVIGATION_ORIGIN_KEY"))) {
                isFromRecommendation = true;
            }
        }
        return WebFragment.newInstance(url, "", isFromRecommendation);
    }

    @JavascriptInterface
    public void startWebPageByUrl(Object url) {
        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        } else {
            activity = AppState.currentActivity;
        }
        // Unlike startWebPage, the value is cast to String and used as the full URL; a non-String
        // argument throws ClassCastException.
        MainDialogManager.getInstance().addFragment(mContext,
                LinkRouter.getDialogFragmentManager(activity),
                getWebPageInstance((String) url));
    }

    @JavascriptInterface
    public void isLogged(Object param, CompletionHandler<Boolean> handler) {
        // Callback form of the login check; it answers the handler synchronously.
        handler.complete(SessionManager.getInstance().isLoggedIn());
    }
}
