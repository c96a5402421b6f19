/*
 * Keeps one process-wide list of SDKEventReceiver objects and fans events out to them. onSDKEvent
 * posts delivery through ThreadUtils. update then hands each receiver the key's value through
 * EventDispatcher, adding the parameter only when it is not null.
 */
package com.teltario.sdk.event;

import com.teltario.sdk.common.utils.EventDispatcher;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;

import java.util.ArrayList;

public class TeltarioEventManager implements SDKEventReceiver {
    /**
     * Registration allows duplicates, so a receiver added twice gets each event twice, and one
     * remove drops a single entry.
     */
    private final ArrayList<SDKEventReceiver> mReceivers = new ArrayList<>();
    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<SDKEventReceiver> getReceivers() {
        return mReceivers;
    }

    /**
     * The holder class creates the instance on first call, and class initialization runs only
     * once.
     */
    public static TeltarioEventManager getInstance() {
        return TeltarioEventHolder.INSTANCE;
    }

    private TeltarioEventManager() {
    }

    private static class TeltarioEventHolder {
        private static final TeltarioEventManager INSTANCE = new TeltarioEventManager();
    }

    private void update(SDKEventKey eventKey, Object object) {
        for (SDKEventReceiver observer : this.mReceivers) {
            if (object != null) {
                EventDispatcher.dispatch(observer, eventKey.value(), object);
            } else {
                EventDispatcher.dispatch(observer, eventKey.value());
            }
        }
    }

    public void onSDKEvent(final SDKEventKey key) {
        onSDKEvent(key, null);
    }

    public void onSDKEvent(final SDKEventKey key,final Object params) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                update(key, params);
            }
        });
        // The log line runs right away, before the posted delivery.
        LogUtils2.logDebug("event=>" + key);
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null)
            mReceivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null)
            mReceivers.remove(receiver);
    }
}
