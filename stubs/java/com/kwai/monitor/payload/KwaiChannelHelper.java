// Stand-in for the Kwai tracking SDK's channel reader (com.kwai.monitor.payload.KwaiChannelHelper). The real
// helper reads a channel that Kwai's packer writes into an APK; this stand-in knows no such packer, so it
// finds no channel in any APK.
package com.kwai.monitor.payload;

public class KwaiChannelHelper {

    public static String getChannel(String apkPath) {
        return null;
    }
}
