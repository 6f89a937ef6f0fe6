/*
 * Starts one new thread per instance, fetches and decodes the picture, then posts back to the
 * view's thread to show it. Subclasses override loaded to use the bitmap. Failures are printed and
 * otherwise ignored.
 */
package com.evrilin.yixin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture at url into the view off the main thread; an empty url leaves the view as
 * it is. loaded gets the picture once it shows.
 */
public class ImageLoader {
	public ImageLoader(final ImageView imageView, final String url) {
		if (imageView == null || Utils.isNull(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A null decode, as for data that is not an image, changes nothing and never
					// calls loaded.
					if (bitmap != null) {
						// post queues the work on the UI thread, the only thread allowed to change
						// the view.
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
								loaded(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This runs on the UI thread right after the bitmap is set, and does nothing unless
	 * overridden.
	 */
	protected void loaded(Bitmap bitmap) {
	}
}
