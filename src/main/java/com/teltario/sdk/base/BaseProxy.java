/*
 * Base for delegate objects that ProxyActivity instantiates and drives. The activity calls the
 * lifecycle, key, click, permission and result hooks here, which do nothing by default. The
 * Activity-like helpers route back to the host set through setProxy. Every helper dereferences
 * getActivity(), so none may be used before setProxy has run.
 */
package com.teltario.sdk.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public abstract class BaseProxy implements View.OnClickListener {
    protected ProxyActivity mProxyActivity;


    /**
     * Called reflectively by ProxyActivity right after instantiation.
     */
    public void setProxy(ProxyActivity proxyActivity) {
        this.mProxyActivity = proxyActivity;
    }

    public ProxyActivity getActivity() {
        return mProxyActivity;
    }

    public View findViewById(int id) {
        return getActivity().findViewById(id);
    }

    public Intent getIntent() {
        return getActivity().getIntent();
    }

    public Window getWindow() {
        return getActivity().getWindow();
    }

    public SharedPreferences getSharedPreferences(String name, int mode){
        return getActivity().getSharedPreferences(name, mode);
    };

    public void setContentView(int layoutResID) {
        getActivity().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getActivity().setContentView(view);
    }

    public void setTheme(int resId) {
        getActivity().setTheme(resId);
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * Called by ProxyActivity after setProxy and before the host's super.onCreate.
     */
    public void onPreCreate() {
    }
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Returning false lets ProxyActivity fall back to the activity's own key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onRestart() {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Finishes the host activity, not just this delegate.
     */
    public void finish() {
        getActivity().finish();
    }

    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
