/*
 * Shows one picture full screen with no title bar. The picture is loaded from the URL in the
 * "PictureURL" intent extra through xUtils BitmapUtils into the single ImageView. When that extra
 * is absent the view is left empty.
 */
package com.evrilin.yixin.infoactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.evrilin.yixin.R;
import com.lidroid.xutils.BitmapUtils;

/** 大图浏览
 *
 */
public class BigPicture extends Activity {

	private ImageView iv_big_picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_big_picture);

		iv_big_picture = (ImageView) findViewById(R.id.iv_big_picture);

		String URL = getIntent().getStringExtra("PictureURL");
		if (URL != null) {
			// BitmapUtils loads and caches the image off the main thread and sets it on the view
			// when ready.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			bitmapUtils.display(iv_big_picture, URL);
		}

	}
}
