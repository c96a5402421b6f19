/*
 * Shows a draggable floating logo above the current activity through the WindowManager, along with
 * a bottom drop zone for hiding it, red-dot hint bubbles fetched from the server and a one-off
 * scrolling marquee. init(activity) must run first to build the single instance; the static add,
 * show, hide, pay and configurationChanged methods forward to it and do nothing before that. A
 * main-looper Handler drives the logo's idle cycle. LOWER_LOGO dims it and schedules HIDE_LOGO,
 * which dims it further and tucks it half off its edge. ANIMATOR steps a Scroller every 16 ms to
 * snap the logo to an edge. The logo's side and position are stored in PrefsHelper, so the snap
 * animation, hint placement and later relocation all read the same saved orientation.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.sdk.dialog.PayRestriction;
import com.teltario.sdk.action.dialog.DialogActionListener;
import com.teltario.sdk.action.dialog.HideDialog;
import com.teltario.sdk.action.dialog.NoticeDialog;
import com.teltario.sdk.action.launch.OnboardingFlow;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.DoubleClickUtils;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.PlayTimeTracker;
import com.teltario.sdk.helper.RepeatGate;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.FloatRedPoint;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.Marquee;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;
import com.teltario.sdk.widget.FloatHintTextView;
import com.teltario.sdk.widget.marquee.MarqueeText;
import com.teltario.sdk.widget.marquee.OneAndDoubleClickListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Holds every view, layout param and flag for one floating logo; the static field below keeps the
 * single instance that the public static entry points use.
 */
public class TeltarioFloat {

    // =========================================================
    // Constants
    // =========================================================

    private static final int ANIMATOR = 258;
    /**
     * Handler message codes. HIDE_LOGO sets alpha to 0.5 and tucks the logo; LOWER_LOGO sets alpha
     * to 0.8 and queues HIDE_LOGO one second later; ANIMATOR advances one frame of the snap
     * scroll.
     */
    private static final int HIDE_LOGO = 257;
    private static final int LOWER_LOGO = 256;

    // =========================================================
    // Variables
    // =========================================================

    private static TeltarioFloat mTeltarioFloat;

    /**
     * Clears all three hint bubbles after 10 s; replaced each time new hint content arrives and
     * cancelled when the logo is clicked.
     */
    private Timer mLogoMessageGoneTimer;
    /**
     * One bubble per docked side; updateRedPointParam makes exactly one of them visible when there
     * is hint text.
     */
    private FloatHintTextView mLogoMessageLeftHint;
    private FloatHintTextView mLogoMessageRightHint;
    private FloatHintTextView mLogoMessageTopHint;
    private ImageView mIvBottomHide;
    private LinearLayout mMarqueeLayout;
    private RelativeLayout mLogoContainer;
    private TextView mTvBottomHide;
    /**
     * Drop zone at the bottom of the screen, added to the window only while the logo is being
     * dragged and removed on release or cancel.
     */
    private View mBottomHide;
    private View mFloatLogo;
    private View mLogoRedDot;
    private WindowManager.LayoutParams mBottomParams;
    /**
     * Window position of the logo, measured from the top-left because gravity is START|TOP; x and
     * y are kept within 0..mLimitWidth and 0..mLimitHeight.
     */
    private WindowManager.LayoutParams mLogoParams;

    private final Activity mContext;
    private final Handler mHandler;
    /**
     * Logo edge length in pixels (44 dp), used to derive the drag limits, the hide-zone threshold
     * and the half-size tuck distance.
     */
    private final int mLogoSize;
    private final Scroller mScroller;
    private final WindowManager mWindowManager;

    /**
     * Each flag records that addView was called for its view. Paired with isAttachedToWindow, it
     * prevents a second addView while a view has been added but does not yet report itself
     * attached.
     */
    private boolean mHasAddBottom = false;
    private boolean mHasAddLogo = false;
    private boolean mHasAddMarquee = false;
    /**
     * Set during a drag while the logo is over the drop zone; read on release by hideBottomHide to
     * decide whether to show the hide confirmation.
     */
    private boolean mIsSelected;
    /**
     * True while a finger drags the logo; ANIMATOR frames stop rescheduling themselves while it is
     * set, so touching the logo halts a running snap.
     */
    private boolean isMoving;

    /**
     * Y coordinate below which the dragged logo counts as over the drop zone; recomputed from
     * screen height and orientation.
     */
    private int mHideTop;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Largest x and y that keep the whole logo on screen, i.e. screen size minus logo size; for
     * example 1080 - 132 = 948.
     */
    private int mLimitWidth;
    private int mLimitHeight;

    /**
     * Preference keys for the last dropped x and y, written on every release.
     */
    private static final String FLOAT_LAST_X_KEY = "lastX";

    private static final String FLOAT_LAST_Y_KEY = "lastY";
    /**
     * Preference key for the docked side; the value is one of the three position constants below.
     */
    private static final String FLOAT_ORIENTATION_KEY = "orientation";

    private static final String FLOAT_POSITION_LEFT = "left";
    private static final String FLOAT_POSITION_RIGHT = "right";

    private static final String FLOAT_POSITION_TOP = "top";

    // =========================================================
    // Constructor
    // =========================================================

    private TeltarioFloat(Activity context) {
        // The activity supplies resources, the fragment manager and dialogs; views themselves are
        // inflated with the application context.
        mContext = context;
        // Bound to the main looper, so every message runs on the UI thread regardless of which
        // thread sends it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_LOGO:
                        // Drops any further queued HIDE_LOGO so that a burst of sends tucks the
                        // logo only once.
                        removeMessages(HIDE_LOGO);
                        ViewCompat.setAlpha(mLogoContainer, 0.5f);
                        hideLogo();
                        break;
                    case LOWER_LOGO:
                        removeMessages(LOWER_LOGO);
                        ViewCompat.setAlpha(mLogoContainer, 0.8f);
                        // Starts the second idle stage one second after dimming.
                        mHandler.sendEmptyMessageDelayed(HIDE_LOGO, 1000);
                        break;
                    case ANIMATOR:
                        // Returns false once the scroll has finished; on the finishing frame currX
                        // equals the target, which triggers the LOWER_LOGO branch below.
                        if (mScroller.computeScrollOffset()) {
                            final int x = mScroller.getCurrX();
                            // The scroller drives y when docked at the top, x otherwise
                            String orientation = PrefsHelper.getStringOrEmpty(FLOAT_ORIENTATION_KEY);
                            if (FLOAT_POSITION_TOP.equals(orientation)) {
                                mLogoParams.y = x;
                                if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                                    mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                                }
                                // Schedules the next frame about 16 ms later until the logo
                                // reaches an edge; reaching 0 or the limit starts the dim-and-tuck
                                // cycle instead.
                                if (x != 0 && x != mLimitHeight) {
                                    if (!isMoving) {
                                        mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(LOWER_LOGO);
                                }
                            } else {
                                mLogoParams.x = x;
                                if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                                    mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                                }
                                // Same frame loop for a left or right dock, ending at x 0 or
                                // mLimitWidth.
                                if (x != 0 && x != mLimitWidth) {
                                    if (!isMoving) {
                                        mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(LOWER_LOGO);
                                }
                            }
                        }
                        break;
                }
            }
        };

        // Must be set before setScreenConfig, because the drag limits subtract it.
        mLogoSize = DensityUtils.dpToPx(context, 44);

        // Screen size and limits must exist before initLogo, since setFloatLocation places a
        // right-docked or default logo using mLimitWidth and mLimitHeight.
        setScreenConfig(null);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());

        // initView runs second because the drop-zone height and mHideTop use the screen height
        // computed above.
        initLogo();
        initView();
    }

    /**
     * Does nothing until init has created the instance.
     */
    public static void add() {
        if (mTeltarioFloat != null) {
            mTeltarioFloat.addFloat();
        }
    }

    /**
     * Starts the play-time schedule and check, shows onboarding, fetches the marquee, then shows
     * the logo; synchronized on the instance like showFloat and hideFloat.
     */
    private synchronized void addFloat() {
        PlayTimeTracker.getInstance().scheduleReminders();
        PlayTimeTracker.getInstance().scheduleCheck("start", 0L);
        OnboardingFlow.showOnboarding(mContext);
        getMarquee();
        showFloat();
    }

    /**
     * Slides the logo from start to end. When the hint side changed, the slide starts after
     * 200 ms and runs 600 ms, instead of starting at once and running 400 ms. Only the scroller's
     * x is used, and the handler applies it to y for a top dock.
     */
    private void slideTo(final int start, final int end, final boolean sideChanged) {
        // When updateRedPointParam reports that the hint side changed, the slide waits 200 ms and
        // runs 600 ms instead of starting at once over 400 ms.
        int startDelay = sideChanged ? 200 : 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int duration = sideChanged ? 600 : 400;
                // Scrolls only along x; the ANIMATOR handler writes the value to y for a top dock.
                mScroller.startScroll(start, 0, end - start, 0, duration);
                // Queues the first frame; each later frame is queued by the handler itself.
                mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
            }
        }, startDelay);
    }

    /**
     * Safe to call repeatedly: the timer is cancelled once and the field is nulled.
     */
    private void cancelLogoMessageGoneTimer() {
        if (mLogoMessageGoneTimer != null) {
            mLogoMessageGoneTimer.cancel();
            mLogoMessageGoneTimer = null;
        }
    }

    public static void configurationChanged(Configuration config) {
        if (mTeltarioFloat != null) {
            mTeltarioFloat.onConfigurationChanged(config);
        }
    }

    private void doPay(final Activity mActivity, JSONObject json) {
        PayRestriction.checkAndPay(mActivity, json);
    }

    /**
     * Requests the marquee for the current session token; RepeatGate uses the marquee id and
     * repeat value to decide whether it is shown again.
     */
    private void getMarquee() {
        ApiClient.getApiService().marquee(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<Marquee>() {
                    @Override
                    public void onMainThreadSuccess(Call<Marquee> call, Marquee result) {
                        super.onMainThreadSuccess(call, result);

                        if (RepeatGate.shouldShow(result.getId(), result.getRepeat())) {
                            doShowMarquee(mContext, result);
                        }
                    }
                });
    }

    /**
     * Runs only while logged in. The response sets the red dot visibility. Empty content clears
     * and hides all three hints. Otherwise it fills them, tags each one with the response for
     * click routing, points each triangle toward the logo and starts the 10 s clear timer. Finally
     * the stored side, defaulting to left, chooses which bubble is visible.
     */
    private void getRedPoints() {
        if (SessionManager.getInstance().isLoggedIn()) {
            ApiClient.getApiService().getRedPoints(SessionManager.getInstance().getAccessToken()).enqueue(new ApiCallback<FloatRedPoint>() {
                @Override
                public void onSuccess(Call<FloatRedPoint> call, FloatRedPoint floatRedPoint) {
                    super.onSuccess(call, floatRedPoint);
                    if (floatRedPoint.isRedPoint()) {
                        mLogoRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mLogoRedDot.setVisibility(View.GONE);
                    }

                    final String content = floatRedPoint.getRedPointContent();
                    // Writes the empty content into all three bubbles, so later checks on the
                    // right hint's text see it as empty.
                    if (TextUtils.isEmpty(content)) {
                        mLogoMessageTopHint.setText(content);
                        mLogoMessageRightHint.setText(content);
                        mLogoMessageLeftHint.setText(content);
                        mLogoMessageRightHint.setVisibility(View.GONE);
                        mLogoMessageLeftHint.setVisibility(View.GONE);
                        mLogoMessageTopHint.setVisibility(View.GONE);
                    } else {
                        // The top hint shows the content vertically, one character per line
                        StringBuilder buffer = new StringBuilder();
                        // Puts a newline between characters but not after the last one; "ABC"
                        // becomes "A\nB\nC".
                        for (int index = 0; index < content.length(); index++) {
                            buffer.append(content.charAt(index));
                            if (index != content.length() - 1) {
                                buffer.append("\n");
                            }
                        }
                        // The tag carries the full response so that a click can read its link and
                        // type.
                        mLogoMessageTopHint.setTag(floatRedPoint);
                        mLogoMessageRightHint.setTag(floatRedPoint);
                        mLogoMessageLeftHint.setTag(floatRedPoint);
                        mLogoMessageTopHint.setText(buffer);
                        mLogoMessageRightHint.setText(content);
                        mLogoMessageLeftHint.setText(content);

                        // Each bubble sits on the side away from the edge, so its triangle points
                        // back toward the logo: the right bubble is shown when docked left, the
                        // left bubble when docked right.
                        mLogoMessageRightHint.updateTrianglePath(FloatHintTextView.TrianglePath.LEFT);
                        mLogoMessageLeftHint.updateTrianglePath(FloatHintTextView.TrianglePath.RIGHT);
                        mLogoMessageTopHint.updateTrianglePath(FloatHintTextView.TrianglePath.TOP);
                        startLogoMessageGoneTimer();
                    }
                    // Placement uses the stored side, defaulting to left, because this callback
                    // does not know where the logo was dropped.
                    updateRedPointParam(PrefsHelper.getString2(FLOAT_ORIENTATION_KEY, FLOAT_POSITION_LEFT));
                }
            });
        }
    }

    /**
     * Closes the drop zone first, since a click can follow a small drag. It then looks for a
     * visible hint, checking top, then left, then right, and reports the click. It opens a fixed
     * fragment for four known texts, otherwise the response's link, and falls back to the main
     * dialog.
     */
    private void handleLogoClickAction() {
        hideBottomHide();

        Link full = null;
        TextView textView = mLogoMessageTopHint.getVisibility() == View.VISIBLE
                ? mLogoMessageTopHint
                : (mLogoMessageLeftHint.getVisibility() == View.VISIBLE
                ? mLogoMessageLeftHint
                : (mLogoMessageRightHint.getVisibility() == View.VISIBLE ? mLogoMessageRightHint : null));

        // Called even when no hint is visible; the method itself returns early if there is neither
        // hint text nor a visible red dot.
        postClickRedPointsEvent(textView);
        if (textView != null) {
            // The right hint holds the content as sent; the top one has newlines inserted.
            String textViewStr = mLogoMessageRightHint.getText().toString();
            switch (textViewStr) {
                case "修改密码":
                    MainDialogManager.getInstance().addFragment(mContext, mContext.getFragmentManager(), ModifyPasswordFragment.newHintInstance());
                    break;
                case "有代金券可领":
                    MainDialogManager.getInstance().addFragment(mContext, mContext.getFragmentManager(), WelfareFragment.newInstance("voucher"));
                    break;
                case "有礼包可领":
                    MainDialogManager.getInstance().addFragment(mContext, mContext.getFragmentManager(), WelfareFragment.newInstance("libao"));
                    break;
                case "有返利可申请":
                    MainDialogManager.getInstance().addFragment(mContext, mContext.getFragmentManager(), WelfareFragment.newInstance("rebate"));
                    break;
                // Any other text routes through the tagged response's link; a missing tag or null
                // link opens the main dialog.
                default:
                    Object tag = textView.getTag();
                    if (tag instanceof FloatRedPoint) {
                        full = ((FloatRedPoint) tag).getLink();
                    }
                    if (full != null) {
                        LinkRouter.routeDefault(mContext, full);
                    } else {
                        MainDialogManager.getInstance().showMainDialog(mContext);
                    }
                    break;
            }
        } else {
            // With no hint visible, a click always opens the main dialog.
            MainDialogManager.getInstance().showMainDialog(mContext);
        }
    }

    public static void hide() {
        if (mTeltarioFloat != null) {
            mTeltarioFloat.hideFloat();
        }
    }

    /**
     * Removes the drop zone when either the flag or the attach state says it is present. A removal
     * failure is reported, and the flag is cleared anyway. A release over the zone then opens the
     * hide confirmation and resets the selection.
     */
    private void hideBottomHide() {
        if (ViewCompat.isAttachedToWindow(mBottomHide) || mHasAddBottom) {
            try {
                mWindowManager.removeView(mBottomHide);
            } catch (Exception ex) {
                Reporter.reportException(ex);
            }
            mHasAddBottom = false;
        }
        if (mIsSelected) {
            showHideDialog();
            mIsSelected = false;
        }
    }

    /**
     * Tucks the logo half off its edge, checking top first. Near the ends of the edge it stays
     * whole: with a logo of 132 and a limit of 948, a top-docked logo tucks only when 132 < x <
     * 816. A logo not on any edge gets another ANIMATOR frame instead.
     */
    private void hideLogo() {
        if (mLogoParams.y == 0) {
            if (mLogoParams.x > mLogoSize && mLogoParams.x < mLimitWidth - mLogoSize) {
                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -(mLogoSize / 2.0f));
                // Fill-after keeps the shifted position once the animation ends; ACTION_DOWN
                // undoes it with a zero-length animation.
                animation.setFillAfter(true);
                animation.setDuration(500L);
                mLogoContainer.startAnimation(animation);
            }
        } else if (mLogoParams.x == 0) {
            if (mLogoParams.y > mLogoSize && mLogoParams.y < mLimitHeight - mLogoSize) {
                TranslateAnimation animation = new TranslateAnimation(0.0f, -(mLogoSize / 2.0f), 0.0f, 0.0f);
                animation.setFillAfter(true);
                animation.setDuration(500L);
                mLogoContainer.startAnimation(animation);
            }
        } else if (mLogoParams.x == mLimitWidth) {
            if (mLogoParams.y > mLogoSize && mLogoParams.y < mLimitHeight - mLogoSize) {
                TranslateAnimation animation = new TranslateAnimation(0.0f, (mLogoSize / 2.0f), 0.0f, 0.0f);
                animation.setFillAfter(true);
                animation.setDuration(500L);
                mLogoContainer.startAnimation(animation);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
        }
    }

    /**
     * Each call builds a fresh instance bound to the given activity and replaces the static
     * reference.
     */
    public static void init(Activity activity) {
        mTeltarioFloat = new TeltarioFloat(activity);
    }

    /**
     * Inflates the logo layout and finds its parts by resource name, then builds window params and
     * positions the logo from saved preferences.
     */
    private void initLogo() {
        Context context = mContext.getApplicationContext();
        mFloatLogo = View.inflate(context, ResourceUtils.getLayoutId(mContext, "teltario_float_logo"), null);
        mLogoContainer = mFloatLogo.findViewById(ResourceUtils.getIdId(mContext, "teltario_float_logo_container"));
        mLogoRedDot = mFloatLogo.findViewById(ResourceUtils.getIdId(mContext, "teltario_float_logo_red_dot"));
        mLogoMessageRightHint = mFloatLogo.findViewById(ResourceUtils.getIdId(mContext, "teltario_float_message_hint_right"));
        mLogoMessageLeftHint = mFloatLogo.findViewById(ResourceUtils.getIdId(mContext, "teltario_float_message_hint_left"));
        mLogoMessageTopHint = mFloatLogo.findViewById(ResourceUtils.getIdId(mContext, "teltario_float_message_hint_top"));

        mLogoParams = new WindowManager.LayoutParams();
        mLogoParams.format = PixelFormat.RGBA_8888;
        mLogoParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input stays with the activity while the logo still receives
        // touches.
        mLogoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLogoParams.gravity = Gravity.START | Gravity.TOP;

        // Runs after mLogoParams is created, because setFloatLocation returns early while it is
        // null.
        setFloatLocation();
        mLogoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLogoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Keeps mHasAddLogo in step with attach and detach events that happen outside this class's
        // addView and removeView calls.
        mFloatLogo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mHasAddLogo = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHasAddLogo = false;
            }
        });
        // Works in raw screen coordinates so that moving the window does not shift the reference
        // frame between events.
        mFloatLogo.setOnTouchListener(new View.OnTouchListener() {
            // down* holds the press point for the 10 px tap/drag threshold; last* holds the
            // previous event for incremental movement.
            private int downX;
            private int downY;
            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        downX = x;
                        downY = y;
                        // Cancels the pending dim and tuck, restores full opacity, and replaces
                        // any tuck translation with a zero-offset one.
                        mHandler.removeMessages(LOWER_LOGO);
                        mHandler.removeMessages(HIDE_LOGO);
                        ViewCompat.setAlpha(mLogoContainer, 1.0f);
                        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                        animation.setFillAfter(true);
                        animation.setDuration(0L);
                        mLogoContainer.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The drop zone appears only after the finger moves more than 10 px on
                        // either axis; showBottomHide ignores repeat calls.
                        if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                            showBottomHide();
                        }
                        isMoving = true;

                        // Applies the movement since the last event, then clamps both axes to the
                        // on-screen range.
                        mLogoParams.x += x - lastX;
                        mLogoParams.y += y - lastY;
                        if (mLogoParams.x < 0) {
                            mLogoParams.x = 0;
                        }
                        if (mLogoParams.x > mLimitWidth) {
                            mLogoParams.x = mLimitWidth;
                        }
                        if (mLogoParams.y < 0) {
                            mLogoParams.y = 0;
                        }
                        if (mLogoParams.y > mLimitHeight) {
                            mLogoParams.y = mLimitHeight;
                        }
                        // Highlight the hide area when the logo is dragged over it
                        if (mLogoParams.x > mScreenWidth / 2 - (DensityUtils.dpToPx(mContext, 50) + mLogoSize) && mLogoParams.x < (mScreenWidth / 2 + DensityUtils.dpToPx(mContext, 50)) && mLogoParams.y > mHideTop && mLogoParams.y <= mLimitHeight) {
                            // Example at 1080 px wide and 3x density: 50 dp is 150 and the logo is
                            // 132, so the zone is highlighted for 258 < x < 690 with y past
                            // mHideTop.
                            updateBottomHide(true);
                        } else {
                            updateBottomHide(false);
                        }
                        if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                            mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                        }
                        lastX = x;
                        lastY = y;
                        // Consumes move events so the drag is not treated as anything else.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The stored coordinates are the pre-snap drop point; setFloatLocation
                        // later reads only the one that matches the saved side.
                        PrefsHelper.putInt2(FLOAT_LAST_X_KEY, mLogoParams.x);
                        PrefsHelper.putInt2(FLOAT_LAST_Y_KEY, mLogoParams.y);
                        isMoving = false;
                        hideBottomHide();

                        String floatPosition = null;
                        // A logo released exactly on an edge only records its side, with no
                        // animation; at a top corner the top side wins.
                        if (mLogoParams.y == 0 || mLogoParams.x == 0 || mLogoParams.x == mLimitWidth) {
                            if (mLogoParams.y == 0) {
                                floatPosition = FLOAT_POSITION_TOP;
                            } else {
                                if (mLogoParams.x == 0) {
                                    floatPosition = FLOAT_POSITION_LEFT;
                                } else if (mLogoParams.x == mLimitWidth) {
                                    floatPosition = FLOAT_POSITION_RIGHT;
                                }
                            }
                            if (!TextUtils.isEmpty(floatPosition)) {
                                updateRedPointParam(floatPosition);
                                PrefsHelper.putString2(FLOAT_ORIENTATION_KEY, floatPosition);
                            }
                        } else {
                            // Snap to the nearest edge
                            int top = mLogoParams.y;
                            int left = mLogoParams.x;
                            int right = mLimitWidth - mLogoParams.x;
                            // Distances to the top, left and right edges; the bottom is never a
                            // target. Ties favour top, then right, then left. Example: x 300, y
                            // 800, limit 948 gives 800, 300 and 648, so the logo slides left from
                            // 300 to 0.
                            int[] labors = {top, left, right};
                            Arrays.sort(labors);
                            int value = labors[0];

                            boolean toRight;
                            int start;
                            // For a top snap the start is y and the target is 0; the ANIMATOR
                            // handler applies the scrolled value to y.
                            if (value == top) {
                                start = mLogoParams.y;
                                toRight = false;
                                floatPosition = FLOAT_POSITION_TOP;
                            } else if (value == right) {
                                start = mLogoParams.x;
                                toRight = true;
                                floatPosition = FLOAT_POSITION_RIGHT;
                            } else {
                                start = mLogoParams.x;
                                toRight = false;
                                floatPosition = FLOAT_POSITION_LEFT;
                            }
                            int endX = toRight ? mLimitWidth : 0;
                            // updateRedPointParam runs before the new side is stored, so it
                            // compares against the previous side to decide the slower, delayed
                            // slide.
                            slideTo(start, endX, updateRedPointParam(floatPosition));
                            PrefsHelper.putString2(FLOAT_ORIENTATION_KEY, floatPosition);
                            // A snapping release refreshes hints and returns without ever counting
                            // as a click.
                            getRedPoints();
                            return true;
                        }

                        // A short tap counts as a click
                        if (Math.abs(x - downX) <= 10 && Math.abs(y - downY) <= 10 && !DoubleClickUtils.isFastDoubleClick()) {
                            // Reached only when the logo was released on an edge; DoubleClickUtils
                            // filters taps that follow too quickly.
                            handleLogoClickAction();
                        } else {
                            // A drag that ends on an edge restarts the dim-and-tuck cycle.
                            mHandler.sendEmptyMessage(LOWER_LOGO);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture dims the logo, closes the drop zone and refreshes
                        // hints but does not save the position or snap.
                        mHandler.sendEmptyMessage(LOWER_LOGO);
                        hideBottomHide();
                        isMoving = false;
                        getRedPoints();
                        break;
                }
                // Down and up events are not consumed.
                return false;
            }
        });
    }

    /**
     * Sets up the drop zone as a full-width bottom panel. Portrait: a height of 2340 gives a zone
     * 351 tall and mHideTop 1989 - 66 = 1923. Landscape: a height of 1080 gives 280 and 799 - 88 =
     * 711. Failures are reported and leave the fields unset.
     */
    private void initView() {
        try {
            Context context = mContext.getApplicationContext();
            mBottomHide = View.inflate(context, ResourceUtils.getLayoutId(mContext, "teltario_bottom_hide"), null);
            mIvBottomHide = mBottomHide.findViewById(ResourceUtils.getIdId(mContext, "teltario_hide_icon"));
            mTvBottomHide = mBottomHide.findViewById(ResourceUtils.getIdId(mContext, "teltario_hide_text"));
            mBottomParams = new WindowManager.LayoutParams();
            mBottomParams.format = PixelFormat.RGBA_8888;
            mBottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            mBottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mBottomParams.gravity = Gravity.BOTTOM;
            mBottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mBottomParams.height = (mScreenHeight * 15) / 100;
                mHideTop = ((mScreenHeight * 85) / 100) - (mLogoSize / 2);
            } else {
                mBottomParams.height = (mScreenHeight * 26) / 100;
                mHideTop = ((mScreenHeight * 74) / 100) - ((mLogoSize * 2) / 3);
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    /**
     * Recomputes the screen size, threshold and zone height with the same formulas as initView,
     * then re-places the logo from its saved side.
     */
    private void onConfigurationChanged(Configuration config) {
        setScreenConfig(config);
        // With no config it falls back to the activity's current orientation.
        int orientation = config != null ? config.orientation : mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHideTop = ((mScreenHeight * 85) / 100) - (mLogoSize / 2);
        } else {
            mHideTop = ((mScreenHeight * 74) / 100) - ((mLogoSize * 2) / 3);
        }
        // mBottomParams stays null if initView failed.
        if (mBottomParams != null) {
            mBottomParams.height = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? (mScreenHeight * 15) / 100 : (mScreenHeight * 26) / 100;
        }
        setFloatLocation();
    }

    public static void pay(Activity activity, JSONObject json) {
        if (mTeltarioFloat != null) {
            mTeltarioFloat.doPay(activity, json);
        }
    }

    /**
     * Content comes from the right hint, which holds the text as sent. With no text, an event with
     * empty content is sent only when the red dot is visible; otherwise nothing happens. It also
     * stops the clear timer, so the bubbles keep their content.
     */
    private void postClickRedPointsEvent(View textView) {
        String redPointContent;
        if (TextUtils.isEmpty(mLogoMessageRightHint.getText())) {
            if (mLogoRedDot.getVisibility() == View.VISIBLE) {
                redPointContent = "";
            } else {
                return;
            }
        } else {
            redPointContent = mLogoMessageRightHint.getText().toString();
        }

        cancelLogoMessageGoneTimer();

        HashMap<String, Object> params = new HashMap<>();
        params.put("red_point_content", redPointContent);
        if (textView != null) {
            Object tag = textView.getTag();
            if (tag instanceof FloatRedPoint) {
                String type = ((FloatRedPoint) tag).getType();
                if (!TextUtils.isEmpty(type)) {
                    params.put("type", type);
                }
            }
        }

        // JSON body holding the content and, when the tagged response has one, its type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), (new JSONObject(params)).toString());
        final String finalRedPointContent = redPointContent;
        ApiClient.getApiService().postClickRedPointsEvent(SessionManager.getInstance().getAccessToken(), body).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, ResponseBody body) {
                super.onSuccess(call, body);
                // Hints are reloaded after the report only when there was hint content.
                if (!TextUtils.isEmpty(finalRedPointContent)) {
                    getRedPoints();
                }
            }
        });
    }

    /**
     * Clears the saved side and coordinates, so setFloatLocation falls into its default placement.
     */
    private void resetFloatLocation() {
        PrefsHelper.remove2(FLOAT_LAST_X_KEY);
        PrefsHelper.remove2(FLOAT_LAST_Y_KEY);
        PrefsHelper.remove2(FLOAT_ORIENTATION_KEY);
        setFloatLocation();
    }

    /**
     * A saved side pins one coordinate to that edge and takes the other from preferences. With
     * nothing saved the logo goes to the left edge, centred by a 36 dp height: a limit of 2208
     * with 36 dp = 108 gives y = 1104 - 54 = 1050.
     */
    private void setFloatLocation() {
        if (mLogoParams == null) {
            return;
        }

        String str = PrefsHelper.getString2(FLOAT_ORIENTATION_KEY, "");
        switch (str) {
            case FLOAT_POSITION_TOP:
                mLogoParams.y = 0;
                mLogoParams.x = PrefsHelper.getInt2(FLOAT_LAST_X_KEY);
                break;
            case FLOAT_POSITION_LEFT:
                mLogoParams.x = 0;
                mLogoParams.y = PrefsHelper.getInt2(FLOAT_LAST_Y_KEY);
                break;
            case FLOAT_POSITION_RIGHT:
                mLogoParams.x = mLimitWidth;
                mLogoParams.y = PrefsHelper.getInt2(FLOAT_LAST_Y_KEY);
                break;
            default:
                mLogoParams.x = 0;
                mLogoParams.y = mLimitHeight / 2 - DensityUtils.dpToPx(mContext, 36) / 2;
                break;
        }
        // Moves the window only when the logo is actually shown; otherwise the new params apply on
        // the next addView.
        if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
            mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
        }
    }

    /**
     * A given config supplies sizes in dp, converted here to pixels; without one the activity
     * display's real metrics are used. Both paths end by deriving the drag limits.
     */
    private void setScreenConfig(Configuration config) {
        if (config != null) {
            mScreenWidth = DensityUtils.dpToPx(AppState.appContext, config.screenWidthDp);
            mScreenHeight = DensityUtils.dpToPx(AppState.appContext, config.screenHeightDp);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }

        mLimitWidth = mScreenWidth - mLogoSize;
        mLimitHeight = mScreenHeight - mLogoSize;
    }

    public static void show() {
        if (mTeltarioFloat != null) {
            mTeltarioFloat.showFloat();
        }
    }

    /**
     * Adds the drop zone once per drag, even though moves past the threshold call this repeatedly.
     */
    private void showBottomHide() {
        if (!ViewCompat.isAttachedToWindow(mBottomHide) && !mHasAddBottom) {
            mWindowManager.addView(mBottomHide, mBottomParams);
            mHasAddBottom = true;
        }
    }

    /**
     * Confirming removes the logo and clears its saved location, so the next show starts at the
     * default spot; cancelling only closes the dialog.
     */
    private void showHideDialog() {
        final HideDialog hideDialog = HideDialog.create(mContext);
        hideDialog.setListener(new DialogActionListener() {
            @Override
            public void onConfirm() {
                hideFloat();
                hideDialog.dismiss();
                resetFloatLocation();
            }

            @Override
            public void onCancel() {
                hideDialog.dismiss();
            }
        });
        hideDialog.show();
    }

    /**
     * The Timer fires on its own thread, so the clearing is posted to the view's UI thread. It
     * wipes visibility, tag and text of all three bubbles; empty right-hint text is what later
     * code reads as no hint.
     */
    private void startLogoMessageGoneTimer() {
        cancelLogoMessageGoneTimer();
        mLogoMessageGoneTimer = new Timer();
        mLogoMessageGoneTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mLogoMessageRightHint.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogoMessageRightHint.setVisibility(View.GONE);
                        mLogoMessageRightHint.setTag(null);
                        mLogoMessageRightHint.setText("");

                        mLogoMessageLeftHint.setVisibility(View.GONE);
                        mLogoMessageLeftHint.setTag(null);
                        mLogoMessageLeftHint.setText("");

                        mLogoMessageTopHint.setVisibility(View.GONE);
                        mLogoMessageTopHint.setTag(null);
                        mLogoMessageTopHint.setText("");
                    }
                });
            }
        }, 10000);
    }

    /**
     * Swaps the zone's icon and text colour between selected and normal and records the selection
     * read on release.
     */
    private void updateBottomHide(boolean isSelect) {
        if (isSelect) {
            mIvBottomHide.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "beier_icon_hide_selected"));
            mTvBottomHide.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "teltario_color_219BFD")));
        } else {
            mIvBottomHide.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "beier_icon_hide_normal"));
            mTvBottomHide.setTextColor(Color.WHITE);
        }
        mIsSelected = isSelect;
        if (ViewCompat.isAttachedToWindow(mBottomHide) && mHasAddBottom) {
            mWindowManager.updateViewLayout(mBottomHide, mBottomParams);
        }
    }

    /**
     * Returns false for an empty side or when the red dot's params are not RelativeLayout params.
     * Otherwise it moves a visible red dot and shows the bubble for the side. It returns true only
     * when there is hint text and the stored side, defaulting to left, differs from the given one.
     */
    private boolean updateRedPointParam(String floatPosition) {
        if (TextUtils.isEmpty(floatPosition)) {
            Reporter.logMessage("floatPosition is null");
            return false;
        }

        if (mLogoRedDot.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            if (mLogoRedDot.getVisibility() == View.VISIBLE) {
                // The red dot is an 8 dp square placed with margins; its position is only changed
                // while it is visible.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, 8), DensityUtils.dpToPx(mContext, 8));
                switch (floatPosition) {
                    case FLOAT_POSITION_RIGHT:
                        params.leftMargin = DensityUtils.dpToPx(mContext, 6);
                        params.topMargin = DensityUtils.dpToPx(mContext, 4);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                    case FLOAT_POSITION_TOP:
                        params.rightMargin = DensityUtils.dpToPx(mContext, 6);
                        params.bottomMargin = DensityUtils.dpToPx(mContext, 4);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        break;
                    default:
                        params.rightMargin = DensityUtils.dpToPx(mContext, 6);
                        params.topMargin = DensityUtils.dpToPx(mContext, 4);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                }
                mLogoRedDot.setLayoutParams(params);
            }
            // Stays false when there is no hint text, so slideTo uses the quick timing.
            boolean hasChanged = false;
            if (!TextUtils.isEmpty(mLogoMessageRightHint.getText())) {
                switch (floatPosition) {
                    case FLOAT_POSITION_RIGHT:
                        mLogoMessageRightHint.setVisibility(View.GONE);
                        mLogoMessageLeftHint.setVisibility(View.VISIBLE);
                        mLogoMessageTopHint.setVisibility(View.GONE);
                        break;
                    case FLOAT_POSITION_TOP:
                        mLogoMessageRightHint.setVisibility(View.GONE);
                        mLogoMessageTopHint.setVisibility(View.VISIBLE);
                        mLogoMessageLeftHint.setVisibility(View.GONE);
                        break;
                    default:
                        mLogoMessageRightHint.setVisibility(View.VISIBLE);
                        mLogoMessageLeftHint.setVisibility(View.GONE);
                        mLogoMessageTopHint.setVisibility(View.GONE);
                        break;
                }

                // Compares against the stored value, so callers must store the new side only after
                // this call.
                String str = PrefsHelper.getString2(FLOAT_ORIENTATION_KEY, FLOAT_POSITION_LEFT);
                hasChanged = !str.equals(floatPosition);
            }
            return hasChanged;
        } else {
            Reporter.logMessage("mLogoRedDot layoutParams must be RelativeLayout LayoutParams");
            return false;
        }
    }

    /**
     * Builds and shows the marquee only when none is present; a call while one is showing is
     * ignored.
     */
    public void doShowMarquee(final Activity activity, final Marquee marquee) {
        if (mMarqueeLayout == null) {
            final String content = "                                                                                     " + marquee.getContent();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Centred near the top, 290 dp wide, placed at 7% of the display height; on a 2340 px
            // display y is 163.
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams.width = DensityUtils.dpToPx(activity, 290);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            layoutParams.y = (mWindowManager.getDefaultDisplay().getHeight() * 7) / 100;
            mMarqueeLayout = (LinearLayout) View.inflate(activity, ResourceUtils.getLayoutId(activity, "beier_marquee"), null);
            MarqueeText marqueeText = mMarqueeLayout.findViewById(ResourceUtils.getIdId(activity, "beier_marquee_tv"));
            marqueeText.setText(content);
            marqueeText.setSpeed(3);
            marqueeText.setBlur(false);

            // Remove the marquee after it has scrolled three times
            marqueeText.setListener(new MarqueeText.OnFrequencyListener() {
                @Override
                public void onFrequency(int frequency) {
                    // Removes the view and clears the field after the third pass, which allows a
                    // later marquee to be shown.
                    if (frequency == 3) {
                        if (mMarqueeLayout != null && ViewCompat.isAttachedToWindow(mMarqueeLayout) && mHasAddMarquee) {
                            mWindowManager.removeView(mMarqueeLayout);
                            mHasAddMarquee = false;
                            mMarqueeLayout = null;
                        }
                    }
                }
            });
            // A single tap shows a short toast; a double tap opens the title and content in a
            // notice dialog and removes the marquee.
            mMarqueeLayout.setOnTouchListener(new OneAndDoubleClickListener(new OneAndDoubleClickListener.ClickCallBack() {
                @Override
                public void doubleClick() {
                    NoticeDialog dialog = NoticeDialog.create(activity, marquee.getTitle(), marquee.getContent());
                    dialog.show();
                    if (ViewCompat.isAttachedToWindow(mMarqueeLayout) && mHasAddMarquee) {
                        mWindowManager.removeView(mMarqueeLayout);
                        mHasAddMarquee = false;
                        mMarqueeLayout = null;
                    }
                }

                @Override
                public void oneClick() {
                    Toast.makeText(activity, "双击打开内容", Toast.LENGTH_SHORT).show();
                }
            }));
            // Adds the view only once, by the same attach-plus-flag rule used for the logo.
            if (!ViewCompat.isAttachedToWindow(mMarqueeLayout) && !mHasAddMarquee) {
                mWindowManager.addView(mMarqueeLayout, layoutParams);
                mHasAddMarquee = true;
            }
        }
    }

    /**
     * Removes the logo only if it was added and is attached; failures are reported rather than
     * thrown.
     */
    public synchronized void hideFloat() {
        try {
            if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                mWindowManager.removeView(mFloatLogo);
                mHasAddLogo = false;
            }
        } catch (Exception ex) {
            Reporter.reportException(ex);
        }
    }

    /**
     * Does nothing while logged out. Otherwise it refreshes hints, adds the logo if it is not
     * already shown, and starts the dim-and-tuck cycle.
     */
    public synchronized void showFloat() {
        try {
            if (SessionManager.getInstance().isLoggedIn()) {
                getRedPoints();
                if (!ViewCompat.isAttachedToWindow(mFloatLogo) && !mHasAddLogo) {
                    mWindowManager.addView(mFloatLogo, mLogoParams);
                    mHasAddLogo = true;
                }
                mHandler.sendEmptyMessage(LOWER_LOGO);
            }
        } catch (Exception ex) {
            Reporter.reportException(ex);
        }
    }
}
