// Stand-in for the Polyv video SDK (not served): the video cloud is not rebuilt; the client keeps
// the account settings it is given.
package com.easefun.polyvsdk;

import android.content.Context;

public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private String config;
    private String aesKey;
    private String iv;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public void setConfig(String config, String aesKey, String iv, Context context) {
        this.config = config;
        this.aesKey = aesKey;
        this.iv = iv;
    }

    /** Nothing to set up without the video cloud. */
    public void initSetting(Context context) {
    }
}
