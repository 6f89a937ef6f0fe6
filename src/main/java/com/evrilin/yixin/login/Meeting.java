/*
 * Shows a full-screen, untitled page at a fixed agreement address in a WebView. MyWebViewClient
 * keeps every link the page follows inside the same WebView, so navigation never leaves this
 * activity.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrilin.yixin.R;

public class Meeting extends Activity{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting);
		webView=(WebView)findViewById(R.id.wv_xieyi);    
		MyWebViewClient myWebViewClient=new MyWebViewClient();   
		webView.setWebViewClient(myWebViewClient);   
		String url="http://www.medlink.example/agreement-register.html";    
		webView.loadUrl(url);
	}
	private class MyWebViewClient extends WebViewClient {   
        @Override   
        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
            view.loadUrl(url);// 使用当前WebView处理跳转   
            return true;//true表示此事件在此处被处理，不需要再广播   
        }   
    }        
}
