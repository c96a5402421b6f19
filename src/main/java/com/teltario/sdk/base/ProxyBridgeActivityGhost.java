package com.teltario.sdk.base;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Forwards activity results and key events to a {@link ProxyBridge}.
 */

public class ProxyBridgeActivityGhost extends BaseProxy {

    private ProxyBridge mProxyBridge;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxyBridge != null) {
            mProxyBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a bridge, the back key goes first to handleBackPressed. If that does not consume
        // it, the key goes to the bridge's onKeyDown. Without a bridge, keys stay unhandled.
        if (mProxyBridge != null) {
            if(KeyEvent.KEYCODE_BACK == keyCode){
                if(mProxyBridge.handleBackPressed()){
                    return true;
                }
            }
            return mProxyBridge.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A new bridge page takes the back key over from any go-back listener an earlier page set.
     */
    public void setProxyBridge(ProxyBridge proxyBridge) {
        this.mProxyBridge = proxyBridge;
        if (getActivity() != null) {
            getActivity().setOnGoBackListener(null);
        }
    }
}
