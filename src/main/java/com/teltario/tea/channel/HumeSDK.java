package com.teltario.tea.channel;

import java.io.File;

/**
 * Reads the channel that the channel packer writes into an APK's signing block.
 */
public class HumeSDK {
    /**
     * Signing-block id of the channel value ("hume" in ASCII); the packer must write the channel
     * under the same id.
     */
    private static final int CHANNEL_ID = 0x68756d65;

    /**
     * Returns null when the APK cannot be read or has no signing block, and "" when the block
     * holds no channel.
     */
    public static String getChannel(String apkPath) {
        String[] values = ChannelFileReader.readStrings(new File(apkPath), new int[]{CHANNEL_ID});
        return values == null ? null : values[0];
    }
}
