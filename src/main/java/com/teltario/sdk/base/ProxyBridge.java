/*
 * Default no-op bridge; returning false from handleBackPressed and onKeyDown leaves the key
 * unconsumed.
 */
package com.teltario.sdk.base;

import android.content.Intent;
import android.view.KeyEvent;

public class ProxyBridge {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public boolean handleBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
}
