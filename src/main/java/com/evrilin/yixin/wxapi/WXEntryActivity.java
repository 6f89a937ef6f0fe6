package com.evrilin.yixin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信的回调的activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
