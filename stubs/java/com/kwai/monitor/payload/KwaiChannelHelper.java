// Stand-in for the Kwai tracking SDK's channel reader (com.kwai.monitor.payload.KwaiChannelHelper), which
// isn't served. Like the SDK's other readers it reads the channel from the APK that it is given: the UTF-8
// value under id 0x6b776169 ("kwai" in ASCII) in the APK's signing block, through the same block reader as
// HumeSDK. An APK that can't be read or has no signing block gives null; a block without the id gives "".
package com.kwai.monitor.payload;

import com.teltario.tea.channel.ChannelFileReader;

import java.io.File;

public class KwaiChannelHelper {
    private static final int CHANNEL_ID = 0x6b776169;

    public static String getChannel(String apkPath) {
        String[] values = ChannelFileReader.readStrings(new File(apkPath), new int[]{CHANNEL_ID});
        return values == null ? null : values[0];
    }
}
