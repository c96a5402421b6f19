// Stand-in for the device-id service's generate callback (com.gh.gid.network.GidGenerateCallback).
package com.gh.gid.network;

public interface GidGenerateCallback {
    void onSuccess(String gid);

    void onFailure();
}
