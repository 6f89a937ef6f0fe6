/*
 * Lays out up to nine image thumbnails as a grid of square cells and opens a preview screen when
 * one is tapped. create filters the given urls into mUrls, then builds one, two or three rows
 * depending on the count. Each cell comes from createLinearLayout and createImageView, which read
 * mUrls by position, so create must fill mUrls before any cell is built. A tap sends the cell's
 * position and the whole mUrls list to FlupPicturePreviewActivity.
 */
package com.evrilin.yixin.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.FlupPicturePreviewActivity;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

/**
 * 图片排列
 */
public class MImageGroupView extends LinearLayout {

    /**
     * Cell edge in dp, converted to pixels with Utils.dip2px for every cell; create resets it to
     * 75 before building.
     */
    private float WIDTH_HEIGHT = 75f;
    /**
     * Filtered urls from the last create call that had input; cells index into it, and a tap
     * passes the whole list, including entries past the ninth that get no cell.
     */
    public ArrayList<String> mUrls;
    private Context mContext;

    public MImageGroupView(Context context) {
        super(context);
        init(context);
    }

    public MImageGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Clears all children first so repeated calls don't stack grids; null or empty input leaves
     * the view empty but keeps the previous mUrls.
     */
    public void create(String[] urls) {
        this.removeAllViews();

        if (urls == null || urls.length == 0) {
            return;
        }

        // Entries that Utils.isNull flags are dropped, so positions below refer to this filtered
        // list, not to the input array.
        mUrls = new ArrayList<String>();
        for (int n = 0; n < urls.length; n++) {
            if (!Utils.isNull(urls[n])) {
                mUrls.add(urls[n]);
            }
        }

        int size = mUrls.size();
        if (size < 0) {
            return;
        }

        // Only nine cells are drawn, but mUrls keeps every url so the preview can still page past
        // the ninth.
        if (size > 9) {
            size = 9;
        }
        WIDTH_HEIGHT = 75f;
        LinearLayout.LayoutParams componentsParams = null;

        // If every url was filtered out, size is 0, no case matches and the view stays empty.
        switch (size) {
            case 1:
            case 2:
            case 3:

                // One to three images go in a single horizontal row, each cell WIDTH_HEIGHT square
                // with a 5dp right margin.
                this.setOrientation(HORIZONTAL);

                for (int i = 0; i < size; i++) {
                    componentsParams =
                            new LinearLayout.LayoutParams(
                                    Utils.dip2px(mContext, WIDTH_HEIGHT), Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    this.addView(createLinearLayout(i), componentsParams);
                }

                break;
            case 4:
            case 5:
            case 6: {
                this.setOrientation(VERTICAL);
                LinearLayout topRow = new LinearLayout(mContext);
                topRow.setOrientation(HORIZONTAL);
                // The top row gets the larger half, size minus size/2: 5 gives 3 on top (indices
                // 0-2) and 2 below (3-4), while 4 and 6 split evenly.
                for (int i = 0; i < size - (size / 2); i++) {

                    componentsParams =
                            new LinearLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT), Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    topRow.addView(createLinearLayout(i), componentsParams);
                }


                LinearLayout bottomRow = new LinearLayout(mContext);
                bottomRow.setOrientation(HORIZONTAL);
                for (int i = size - (size / 2); i < size; i++) {

                    componentsParams =
                            new LinearLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT),
                                    Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    bottomRow.addView(createLinearLayout(i), componentsParams);
                }
                componentsParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // The gap between rows comes from the top row's bottom margin, so the bottom row
                // is added with default params.
                componentsParams.bottomMargin = Utils.dip2px(mContext, 5f);
                this.addView(topRow, componentsParams);
                this.addView(bottomRow);

            }
            break;
            case 7:
            case 8:
            case 9: {
                this.setOrientation(VERTICAL);

                LinearLayout firstRow = new LinearLayout(mContext);
                firstRow.setOrientation(HORIZONTAL);
                // With seven to nine images the first two rows hold three cells each and the third
                // holds size minus 6, so 8 gives indices 6 and 7.
                for (int i = 0; i < 3; i++) {
                    componentsParams =
                            new LinearLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT), Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    firstRow.addView(createLinearLayout(i), componentsParams);
                }

                LinearLayout secondRow = new LinearLayout(mContext);
                secondRow.setOrientation(HORIZONTAL);
                for (int i = 3; i < 6; i++) {
                    componentsParams =
                            new LinearLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT), Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    secondRow.addView(createLinearLayout(i), componentsParams);
                }

                LinearLayout thirdRow = new LinearLayout(mContext);
                thirdRow.setOrientation(HORIZONTAL);
                for (int i = 6; i < size; i++) {
                    componentsParams =
                            new LinearLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT),
                                    Utils.dip2px(mContext, WIDTH_HEIGHT));
                    componentsParams.rightMargin = Utils.dip2px(mContext, 5f);
                    thirdRow.addView(createLinearLayout(i), componentsParams);
                }

                componentsParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // These shared params give rows two and three a 5dp top margin; the first row has
                // none.
                componentsParams.topMargin = Utils.dip2px(mContext, 5f);

                this.addView(firstRow);
                this.addView(secondRow, componentsParams);
                this.addView(thirdRow, componentsParams);

            }
            break;
        }
    }

    /**
     * Wraps the image in a LinearLayout whose background is color_efefef, so each cell has that
     * color as its backdrop.
     */
    private LinearLayout createLinearLayout(final int position) {

        LinearLayout ll = new LinearLayout(mContext);
        ll.setBackgroundColor(mContext.getResources().getColor(R.color.color_efefef));
        ll.addView(createImageView(position));
        return ll;
    }

    /**
     * Builds a square ImageView and hands it to ImageLoader with mUrls[position]; position must be
     * a valid index into the current mUrls.
     */
    private View createImageView(final int position) {

        ImageView imageView = new ImageView(mContext);
        String url = mUrls.get(position);

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(Utils.dip2px(mContext, WIDTH_HEIGHT),
                Utils.dip2px(mContext, WIDTH_HEIGHT)));
        new ImageLoader(imageView, url);
        // The listener reads mUrls when the tap happens, so a later create call changes which list
        // is sent.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(mContext, FlupPicturePreviewActivity.class);
                // "position" : the defalut display position of viewpager
                intent.putExtra("position", position);

                // all of url(s) which need to browse
                intent.putStringArrayListExtra("mUrls", mUrls);
                // CLEAR_TOP clears activities above an existing preview instance in the task, so
                // they don't pile up.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });

        return imageView;
    }

}
