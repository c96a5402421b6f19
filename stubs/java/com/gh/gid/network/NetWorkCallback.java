// Stand-in for the device-id service's plain request callback (com.gh.gid.network.NetWorkCallback).
package com.gh.gid.network;

public interface NetWorkCallback {
    void onSuccess(String response);

    void onFailure(Exception exception);
}
