// Stand-in for the device-id service's merge callback (com.gh.gid.network.GidMergeCallback).
package com.gh.gid.network;

public interface GidMergeCallback {
    void onSuccess(String response);
}
