/*
 * Stand-in for xUtils' BitmapUtils, which no registry serves: only the members the app calls.
 * display() hands on to Universal Image Loader, which AppToolKit sets up.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {
    /**
     * The context is ignored; xUtils uses it for caching.
     */
    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
        ImageLoader.getInstance().displayImage(uri, container);
    }
}
