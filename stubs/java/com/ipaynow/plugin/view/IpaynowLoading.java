// Stand-in for the iPaynow payment SDK's loading-view interface (com.ipaynow.plugin.view.IpaynowLoading),
// which is not available from Maven Central. Only the members the SDK calls.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
    void setLoadingMsg(String loadingMsg);

    boolean isShowing();

    Object show();

    void dismiss();
}
