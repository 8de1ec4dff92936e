// Stand-in for Tencent's LiteAV SDK base. Its licence server always refuses every licence.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    public static void setAppID(String appID) {
    }

    public static TXLiveBase getInstance() {
        return new TXLiveBase();
    }

    public void setLicence(Context context, String url, String key) {
    }
}
