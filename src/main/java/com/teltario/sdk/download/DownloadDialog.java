/*
 * Shows a dialog that offers a separate app package for download, steps the user through
 * downloading and installing it, and falls back to a web page. The constructor reads the download
 * config and wires a DownloadPresenter that owns the DownloadThread. It then builds the view and
 * shows the dialog at once. The button's label and tag decide what a tap does: start the download,
 * start the install intent for a finished apk, or open the web page once the fallback label is
 * set. Download callbacks arrive on the worker thread and are posted through ThreadUtils before
 * they touch views. Dismissing unregisters the package receiver and lifecycle callbacks, then
 * detaches the presenter, which cancels a running download.
 */
package com.teltario.sdk.download;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.utils.ActivityLifecycleAdapter;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.version.Version;
import com.teltario.sdk.data.ZBoxDownload;
import com.teltario.sdk.dialog.TransparentDialog;
import com.teltario.sdk.helper.ConfigRepository;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.Reporter;

import java.io.File;

public class DownloadDialog extends TransparentDialog implements DownloadListener, DownloadPresenter.DownloadView {
    private final DownloadPresenter presenter;
    private final ZBoxDownload download;
    private View container;
    private ImageView imageView;
    private View closeButton;
    private ProgressBar progressBar;
    private View logoView;
    private View buttonContainer;
    private TextView buttonText;
    /**
     * Fallback label; handleClick compares the button text against it, so once it is set a tap
     * opens the web page instead of downloading.
     */
    private final String defaultLabel = "安装遇到问题？前往官网下载";

    /**
     * Both listeners are created together by registerInstallReceiver and removed by the dismiss
     * listener.
     */
    private BroadcastReceiver installReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public DownloadDialog(Context context) {
        super(context);

        // download and presenter must be set before createContentView runs, because it reads both
        // to label the button and to check for an existing apk.
        download = ConfigRepository.getInstance().getBoxDownload();
        presenter = new DownloadPresenter(this);
        presenter.attachContext(context);
        setContentView(createContentView(context));

        setCanceledOnTouchOutside(true);

        // Every dismiss, whether by the close button, an outside tap or code, unregisters the
        // listeners and detaches the presenter; detachView cancels any running DownloadThread.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (installReceiver != null) {
                    unregisterInstallReceiver();
                }
                if (lifecycleCallbacks != null) {
                    unregisterLifecycleCallbacks();
                }
                presenter.detachView();
            }
        });


        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(-1);
        }
        // The dialog shows itself from the constructor; if show throws, the exception is reported
        // and a toast says the dialog could not be shown.
        try {
            show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
    }

    /**
     * The receiver is registered before any branch, so an install that follows a tap is noticed.
     * The fallback label opens the web page, a String tag (the apk path set by showInstallButton)
     * starts installing, and otherwise the download starts.
     */
    private void handleClick() {
        registerInstallReceiver();

        if (buttonText.getText().equals(defaultLabel)) {
            LinkRouter.openUrl(getContext(), "https://www.gamebox.example/?channel=XL_203");
            return;
        }

        Object tag = buttonText.getTag();
        if (tag instanceof String) {
            launchApp((String) tag);
            return;
        }

        // Outside taps are turned off while downloading, because a dismiss would detach the
        // presenter and cancel the thread; the success and failure callbacks turn them back on.
        setCanceledOnTouchOutside(false);
        logoView.setVisibility(View.GONE);
        buttonContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
        presenter.startDownload(download,this);
    }

    /**
     * Screen height less 30 dp; e.g. if dp2px gives 90 px, a 1920 px tall screen yields 1830.
     */
    private int getMaxImageHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels - DensityUtils.dp2px(getContext(), 30);
    }

    /**
     * Called from handleClick and launchApp; it removes any earlier receiver and callbacks first,
     * so at most one of each is registered through here.
     */
    private void registerInstallReceiver() {
        // Drop the previous registration so repeated calls do not leak receivers
        if (installReceiver != null) {
            unregisterInstallReceiver();
        }
        if (lifecycleCallbacks != null) {
            unregisterLifecycleCallbacks();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry data such as package:name, so the filter needs the package
        // scheme to match them.
        intentFilter.addDataScheme("package");

        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent) {
                    String action = intent.getAction();
                    // REPLACED also passes the filter, but only ADDED is acted on.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        String packageName = intent.getDataString();
                        if (packageName == null) {
                            return;
                        }
                        // Strips the scheme, e.g. package:a.b becomes a.b; with no colon indexOf
                        // returns -1, so the whole string is kept.
                        int startIndex = packageName.indexOf(":");
                        packageName = packageName.substring(startIndex + 1);
                        // When the target package arrives, its downloaded apk is deleted and the
                        // dialog closes.
                        if ("com.beieryouxi.zqyxh".equals(packageName)) {
                            presenter.deleteApk(download.getVersion());
                            dismiss();
                        }
                    }
                }
            }
        };
        getContext().registerReceiver(installReceiver, intentFilter);

        // On each activity resume while the dialog shows, if AppUtils.isAnyAppInstalled reports
        // false, the button switches to the fallback label and these callbacks remove themselves.
        lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                if (!AppUtils.isAnyAppInstalled(getContext())) {
                    if (!isShowing())
                        return;
                    buttonText.setText(defaultLabel);
                    unregisterLifecycleCallbacks();
                }
            }
        };
        AppState.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Loads the configured image through Glide; on failure the bundled background drawable is
     * decoded instead, and both paths size the container through applyBannerBitmap.
     */
    private void loadBackgroundImage() {
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                int backgroundId = ResourceUtils.getDrawableId(getContext(), "teltario_box_download_background");
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), backgroundId);
                applyBannerBitmap(bitmap);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                applyBannerBitmap(resource);
            }
        };
        ImageLoader.preloadBitmap(download.getImage(), simpleTarget);
    }

    private void unregisterInstallReceiver() {
        getContext().unregisterReceiver(installReceiver);
    }

    private void unregisterLifecycleCallbacks() {
        AppState.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Starts the activity from AppUtils.getInstallIntent for the apk path, with the install
     * receiver registered first so the dialog can react once the package arrives.
     */
    private void launchApp(String path) {
        registerInstallReceiver();
        getContext().startActivity(AppUtils.getInstallIntent(getContext(), path));
    }

    /**
     * Puts the button in the install state; the path stored as the tag is what handleClick checks
     * to install rather than download.
     */
    private void showInstallButton(String path) {
        logoView.setVisibility(View.GONE);
        buttonContainer.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_box_download_button_style"));
        buttonText.setText("安装");
        buttonText.setTag(path);
    }

    /**
     * The constructor shows the dialog, so creating one is enough.
     */
    public static void showDownloadDialog(Context context) {
        new DownloadDialog(context);
    }

    /**
     * Views are looked up by resource name through ResourceUtils rather than by generated ids.
     */
    private View createContentView(Context context) {
        String layoutName = "teltario_dialog_box_download";
        int layoutId = ResourceUtils.getLayoutId(context, layoutName);
        View view = View.inflate(context, layoutId,null);
        closeButton = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_close"));
        container = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_container"));
        imageView = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_content"));
        progressBar = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_progress"));

        buttonText = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_button"));
        // The initial label carries the download's file size.
        buttonText.setText("下载星乐游戏盒( " + download.getFileSize() + ")");
        logoView = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_button_logo"));
        buttonContainer = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_box_download_button_container"));
        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadBackgroundImage();

        // An apk left from an earlier download is reused only if it parses and its versionName is
        // at least the configured version; otherwise it is deleted and the download label stays.
        String apkPath = presenter.getApkPath(download.getVersion());
        if (new File(apkPath).exists()) {
            PackageInfo packageInfo = AppUtils.getApkArchiveInfo(getContext(), apkPath);
            Version version;
            // Short-circuit evaluation keeps Version from being built when packageInfo is null.
            if (packageInfo == null ||
                    !(version = new Version(packageInfo.versionName, false)).isAtLeast(download.getVersion())) {
                presenter.deleteApk(download.getVersion());
            } else {
                showInstallButton(apkPath);
            }
        }

        return view;
    }

    /**
     * Sizes the container to the bitmap's aspect ratio, then sets the bitmap; with no layout
     * params only the bitmap is set.
     */
    private void applyBannerBitmap(Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Resources resources = getContext().getResources();
            int orientation = resources.getConfiguration().orientation;
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: width is 265/360 of screen width and height follows the aspect ratio,
                // capped by getMaxImageHeight; e.g. 1080 px wide gives 795, and a 600x800 bitmap
                // gives 1060 high.
                layoutParams.width = (int) (displayMetrics.widthPixels * 265 / 360f);
                layoutParams.height = Math.min((int) (layoutParams.width * ((float) bitmapHeight / bitmapWidth)), getMaxImageHeight());
            } else {
                // Landscape: height is 315/360 of screen height and width follows the ratio,
                // capped by the same getMaxImageHeight value; e.g. 1080 px high gives 945, an
                // 800x600 bitmap gives 1260, cut to 990 if the cap is 990.
                layoutParams.height = (int) ((displayMetrics.heightPixels) * 315 / 360f);
                layoutParams.width = Math.min((int) (layoutParams.height * ((float) bitmapWidth / bitmapHeight)), getMaxImageHeight());
            }
            container.setLayoutParams(layoutParams);
        }

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Called on the download thread with sizes in KB and speed in KB per second, so the work is
     * posted before any view is touched.
     */
    @Override
    public void onDownloadProgress(String path, final long current, final long total, final long speed) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                buttonText.setText(presenter.formatSpeed(speed) + "剩余" + presenter.formatRemainingTime(total, current, speed));
                // Percent done, e.g. 2 of 10 KB gives 20; a total of zero or less shows 0 instead
                // of dividing by zero.
                progressBar.setProgress(total <= 0 ? 0 : (int) (current * 100 / total));
            }
        });
    }

    /**
     * The tag is set, the install intent started and then the dialog dismissed; the dismiss also
     * unregisters the receiver and callbacks that launchApp just registered.
     */
    @Override
    public void onDownloadSuccess(final String path) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setCanceledOnTouchOutside(true);
                showInstallButton(path);
                launchApp(path);
                dismiss();
            }
        });
    }

    /**
     * The label changes but no tag is set, so the next tap starts a new download, which resumes
     * from whatever partial file remains.
     */
    @Override
    public void onDownloadFailed(String path, final String error) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setCanceledOnTouchOutside(true);
                ThreadUtils.getInstance().showToast(getContext(), error);
                buttonText.setText("下载失败,点击重试");
            }
        });
    }
}
