/*
 * Stand-in for the Umeng/WeChat share SDK's WXCallbackActivity (not served by any registry):
 * the WeChat service is not rebuilt. The callback screen has nothing to hand back, so it closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Umeng's, no WeChat response is handled.
        finish();
    }
}
