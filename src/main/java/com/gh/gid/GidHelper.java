/*
 * Resolves one gid for the app from three stored copies, read through GidManager's
 * loadGidFromLocalStorage, loadShareGid and loadGidFromSP, and keeps them consistent. Mismatches
 * are reconciled through server merge requests. getGid checks the in-memory values first, then
 * storage, share and SP in that order, backfills the missing copies from the first one found and
 * starts a background merge check. With no stored gid it asks the server for a new one after a
 * delay and returns a DeviceInfo device ID meanwhile. All background work runs on one
 * single-thread scheduled executor, and two AtomicBooleans guard against overlapping generate
 * requests and overlapping merge passes.
 */
package com.gh.gid;

import android.content.Context;
import android.text.TextUtils;

import com.gh.gid.network.GidGenerateCallback;
import com.gh.gid.network.GidMergeCallback;
import com.gh.gid.network.NetworkHelper;
import com.gh.gid.provider.GidProviderHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GidHelper {
    /**
     * Set by setLoggingEnabled; DeviceInfo also reads it to decide whether to print stack traces.
     */
    public static boolean DEBUG;
    /**
     * Volatile for the double-checked locking in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile GidHelper singleton;

    private final Context mContext;
    private final GidManager mGidManager;
    private final ScheduledExecutorService mExecutors;
    private final AtomicBoolean mIsGeneratingGid;
    private final AtomicBoolean mIsMergingGid;
    /**
     * Cleared only when a merge pass finds storage and SP equal, share absent or equal, and no
     * stored device ID; after that checkAndMergeGid returns at once for the life of the instance.
     */
    private boolean mNeedMergeGid = true;
    private GidMergeListener mGidMergeListener;
    /**
     * mGid only ever holds a storage-backed gid, and getGid returns it without reading storage.
     * mCacheGid holds a share or SP gid and is returned only while storage stays empty.
     */
    private String mGid;
    private String mCacheGid;

    public GidHelper(Context context) {
        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mGidManager = GidManager.getInstance();
        mExecutors = Executors.newSingleThreadScheduledExecutor();
        mIsGeneratingGid = new AtomicBoolean(false);
        mIsMergingGid = new AtomicBoolean(false);
    }

    /**
     * The compareAndSet claims the merge flag, and both exits of the runnable reset it. Requests
     * are only issued in this pass; their callbacks run later, possibly after the flag is reset.
     */
    private void checkAndMergeGid(final boolean acceptPrivacyPolicy) {
        if (!mNeedMergeGid) {
            return;
        }
        if (!mIsMergingGid.compareAndSet(false, true)) {
            return;
        }
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                String storageGid = mGidManager.loadGidFromLocalStorage(mContext);
                String spGid = mGidManager.loadGidFromSP(mContext);
                String shareGid = mGidManager.loadShareGid(mContext);
                String spDeviceId = DeviceInfo.loadSpDeviceId(mContext);
                boolean hasStorageGid = !TextUtils.isEmpty(storageGid);
                boolean hasSpGid = !TextUtils.isEmpty(spGid);
                boolean hasSpDeviceId = !TextUtils.isEmpty(spDeviceId);
                boolean hasShareGid = !TextUtils.isEmpty(shareGid);
                // Nothing to merge in this case. For example, storage, SP and share all equal to
                // "g1" with no stored device ID ends merging permanently.
                if (hasStorageGid && hasSpGid && storageGid.equals(spGid)) {
                    if (!hasShareGid || storageGid.equals(shareGid)) {
                        if (!hasSpDeviceId) {
                            mNeedMergeGid = false;
                            mIsMergingGid.set(false);
                            return;
                        }
                    }
                }
                // DeviceInfo is built only when a merge may be needed, because its constructor
                // collects every identifier.
                DeviceInfo deviceInfo = new DeviceInfo(mContext, acceptPrivacyPolicy);
                // With a storage gid, every other differing copy is merged into it: share, SP and
                // the stored device ID. Each request is independent, so up to three may be sent in
                // one pass.
                if (hasStorageGid) {
                    if (hasShareGid && !storageGid.equals(shareGid)) {
                        NetworkHelper.getInstance().requestMergeGid(shareGid, storageGid, deviceInfo, new GidMergeCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // The merged-from copy is overwritten with the target first;
                                // handleMergeResponse may then overwrite all copies again with the
                                // gid the server returned.
                                mGidManager.saveGidToShare(mContext, storageGid);
                                handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                LogUtils.log("merge shareGid to storageGid=>success");
                            }
                        });
                    }
                    if (hasSpGid && !storageGid.equals(spGid)) {
                        LogUtils.log("merge spGid to storageGid=>ready");
                        NetworkHelper.getInstance().requestMergeGid(spGid, storageGid, deviceInfo, new GidMergeCallback() {
                            @Override
                            public void onSuccess(String response) {
                                mGidManager.saveGidToSP(mContext, storageGid);
                                handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                LogUtils.log("merge spGid to storageGid=>success");
                            }
                        });
                    }
                    if (hasSpDeviceId && !storageGid.equals(spDeviceId)) {
                        LogUtils.log("merge spDeviceId to storageGid=>ready");
                        NetworkHelper.getInstance().requestMergeGid(spDeviceId, storageGid, deviceInfo, new GidMergeCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // The stored device ID is cleared instead of rewritten, so
                                // generateDeviceId will derive a fresh one next time.
                                DeviceInfo.removeSpDeviceId(mContext);
                                handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                LogUtils.log("merge spDeviceId to storageGid=>success");
                            }
                        });
                    }
                } else {
                    // Without storage, share becomes the target for SP and the device ID. Without
                    // share either, only a device ID that differs from SP is merged into SP, and a
                    // device ID with no gid at all is left as it is.
                    if (hasShareGid) {
                        if (hasSpGid && !shareGid.equals(spGid)) {
                            NetworkHelper.getInstance().requestMergeGid(spGid, shareGid, deviceInfo, new GidMergeCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    mGidManager.saveGidToSP(mContext, shareGid);
                                    handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                    LogUtils.log("merge spGid to shareGid=>success");
                                }
                            });
                        }
                        if (hasSpDeviceId && !shareGid.equals(spDeviceId)) {
                            NetworkHelper.getInstance().requestMergeGid(spDeviceId, shareGid, deviceInfo, new GidMergeCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    DeviceInfo.removeSpDeviceId(mContext);
                                    handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                    LogUtils.log("merge spDeviceId to shareGid=>success");
                                }
                            });
                        }
                    } else {
                        if (hasSpGid && hasSpDeviceId && !spGid.equals(spDeviceId)) {
                            LogUtils.log("merge spDeviceId to spGid=>ready");
                            NetworkHelper.getInstance().requestMergeGid(spDeviceId, spGid, deviceInfo, new GidMergeCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    DeviceInfo.removeSpDeviceId(mContext);
                                    handleMergeResponse(response, hasStorageGid, hasShareGid, hasSpGid);
                                    LogUtils.log("merge spDeviceId to spGid=>success");
                                }
                            });
                        }
                    }
                }
                // Reset right after the requests are issued, so a new pass can start while their
                // callbacks are still pending.
                mIsMergingGid.set(false);
            }
        });
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static GidHelper getInstance(Context context) {
        if (singleton == null) {
            synchronized (GidHelper.class) {
                if (singleton == null) {
                    singleton = new GidHelper(context);
                }
            }
        }
        return singleton;
    }

    protected void clearSavedGid() {
        mGidManager.clearSavedGid(mContext);
    }

    public ScheduledExecutorService getExecutors() {
        return mExecutors;
    }

    /**
     * Treats the privacy policy as accepted.
     */
    public String getGid() {
        return getGid(true);
    }

    /**
     * Builds a new OaidHelper for each call; the result reaches the caller only through
     * appIdsUpdater.
     */
    public void getOaid(OaidHelper.AppIdsUpdater appIdsUpdater) {
        OaidHelper oaidHelper = new OaidHelper(appIdsUpdater, mContext);
        oaidHelper.getDeviceIds();
    }

    /**
     * The hasX flags describe the state when the merge pass started, not the current state. With a
     * storage gid, all three copies and mGid take the server gid; with only share, share and SP
     * do; with only SP, SP alone does. A response without a non-empty "gid" string is ignored.
     */
    private void handleMergeResponse(String response, boolean hasStorageGid, boolean hasShareGid, boolean hasSpGid) {
        String gid = "";
        try {
            JSONObject json = new JSONObject(response);
            gid = json.getString("gid");
        } catch (Exception ex) {
            if (DEBUG) {
                ex.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        // The listener is notified before any copy is written.
        if (mGidMergeListener != null) {
            mGidMergeListener.onMerge(gid);
        }
        if (hasStorageGid) {
            mGidManager.saveGidToLocalStorageInIoThread(mContext, gid);
            mGidManager.saveGidToShare(mContext, gid);
            mGidManager.saveGidToSP(mContext, gid);
            mGid = gid;
            return;
        }
        if (hasShareGid) {
            mGidManager.saveGidToShare(mContext, gid);
            mGidManager.saveGidToSP(mContext, gid);
        } else if (hasSpGid) {
            mGidManager.saveGidToSP(mContext, gid);
        }
    }

    public void setGidMergeListener(GidMergeListener listener) {
        mGidMergeListener = listener;
    }

    public void setLoggingEnabled(boolean enable) {
        // Writes the static flag, so it affects logging in every instance and in DeviceInfo.
        DEBUG = enable;

    }

    /**
     * Example of the lookup order: storage empty, share "s" and SP empty. Storage and SP are then
     * written with "s", a merge check starts, mCacheGid becomes "s" and "s" is returned. Later
     * calls return mCacheGid directly for as long as loadGidFromLocalStorage still returns empty.
     */
    public String getGid(final boolean acceptPrivacyPolicy) {
        if (!TextUtils.isEmpty(mGid)) {
            return mGid;
        }
        String storageGid = mGidManager.loadGidFromLocalStorage(mContext);
        // Storage is read before the cache on every call, so once a storage gid exists it takes
        // precedence over mCacheGid.
        if (TextUtils.isEmpty(storageGid) && !TextUtils.isEmpty(mCacheGid)) {
            return mCacheGid;
        }
        String shareGid = mGidManager.loadShareGid(mContext);
        String spGid = mGidManager.loadGidFromSP(mContext);
        LogUtils.log("storageGid=>" + storageGid + ", shareGid=>" + shareGid + ", spGid=>" + spGid);
        if (DEBUG) {
            LogUtils.log("shareOaid=>" + GidProviderHelper.getInstance().loadShareOaid(mContext));
        }
        if (!TextUtils.isEmpty(storageGid)) {
            if (TextUtils.isEmpty(shareGid)) {
                mGidManager.saveGidToShare(mContext, storageGid);
            }
            if (TextUtils.isEmpty(spGid)) {
                mGidManager.saveGidToSP(mContext, storageGid);
            }
            // Only a storage gid is cached in mGid and triggers supplementGidInfoFromInternet.
            mGid = storageGid;
            supplementGidInfoFromInternet(mContext, storageGid, acceptPrivacyPolicy);
            checkAndMergeGid(acceptPrivacyPolicy);
            return storageGid;
        }
        if (!TextUtils.isEmpty(shareGid)) {
            if (TextUtils.isEmpty(storageGid)) {
                mGidManager.saveGidToLocalStorageInIoThread(mContext, shareGid);
            }
            if (TextUtils.isEmpty(spGid)) {
                mGidManager.saveGidToSP(mContext, shareGid);
            }
            checkAndMergeGid(acceptPrivacyPolicy);
            mCacheGid = shareGid;
            return shareGid;
        }
        if (!TextUtils.isEmpty(spGid)) {
            if (TextUtils.isEmpty(storageGid)) {
                mGidManager.saveGidToLocalStorageInIoThread(mContext, spGid);
            }
            if (TextUtils.isEmpty(shareGid)) {
                mGidManager.saveGidToShare(mContext, spGid);
            }
            checkAndMergeGid(acceptPrivacyPolicy);
            mCacheGid = spGid;
            return spGid;
        }
        // No stored gid exists here, and the server request is made only when the policy is
        // accepted. Meanwhile the caller gets a device ID persisted by DeviceInfo, which a later
        // merge pass can fold into the generated gid.
        final DeviceInfo deviceInfo = new DeviceInfo(mContext, acceptPrivacyPolicy);
        if (acceptPrivacyPolicy) {
            requestGidFromInternet(deviceInfo);
        }
        return deviceInfo.generateDeviceId();
    }

    private void requestGidFromInternet(final DeviceInfo deviceInfo) {
        // Only one generate request at a time; the flag is reset only inside the two callbacks.
        if (!mIsGeneratingGid.compareAndSet(false, true)) {
            return;
        }
        // Runs after a 1500 ms delay on the shared single-thread executor.
        mExecutors.schedule(new Runnable() {
            @Override
            public void run() {
                NetworkHelper.getInstance().requestGenerateGid(deviceInfo, new GidGenerateCallback() {
                    @Override
                    public void onFailure() {
                        mIsGeneratingGid.set(false);
                    }

                    @Override
                    public void onSuccess(String gid) {
                        // The server gid is written only if storage is still empty, so a storage
                        // gid saved meanwhile is kept. The merge check then runs with the policy
                        // treated as accepted, letting a stored device ID be merged into the new
                        // gid.
                        String storageGid = mGidManager.loadGidFromLocalStorage(mContext);
                        if (TextUtils.isEmpty(storageGid)) {
                            mGidManager.saveGidToSP(mContext, gid);
                            mGidManager.saveGidToShare(mContext, gid);
                            mGidManager.saveGidToLocalStorageInIoThread(mContext, gid);
                        }
                        checkAndMergeGid(true);
                        mIsGeneratingGid.set(false);
                    }
                });
            }
        }, 1500, TimeUnit.MILLISECONDS);
    }

    private void supplementGidInfoFromInternet(final Context context, final String storageGid, final boolean acceptPrivacyPolicy) {
        // Runs on the shared single thread, so it queues behind any pending merge pass or delayed
        // generate request.
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkHelper.getInstance().supplementGidInfo(context, storageGid, acceptPrivacyPolicy);
            }
        });
    }

    protected String getGidContent() {
        return "";
    }

    /**
     * Receives the server-chosen gid after a successful merge, before any stored copy is updated.
     */
    public interface GidMergeListener {
        void onMerge(String gid);
    }
}
