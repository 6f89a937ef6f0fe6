/*
 * Shows a swipeable preview of a list of image URLs passed in through the intent, opening at a
 * chosen index. onCreate reads the "position" and "mUrls" extras, attaches a pager adapter that
 * builds one page per URL, and keeps a row of dots in step with the pager by rebuilding the row on
 * each page selection. Each page loads its image through the shared ImageLoader with a spinner
 * shown while loading, and makes the image zoomable. A tap on the image closes the screen.
 */
package com.evrilin.yixin.flup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrilin.yixin.R;
import com.evrilin.yixin.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FlupPicturePreviewActivity extends FlupBaseActivity{

	private ArrayList<String> mPicUrlList;
	private ViewPager id_vp_pictures;
	private PicPreviewAdapter mPicPreviewAdapter;
	/**
	 * Index of the page to open first; 0 when the intent has no "position" extra.
	 */
	private int mSelectPosition;
	private LinearLayout id_picture_preview_indicater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_picpreview);
		setBackButton(true);
		setTitle("图片预览");
		mSelectPosition = getIntent().getIntExtra("position", 0);
		// Null when the extra is missing; the adapter and the dot row both treat null as zero
		// pages.
		mPicUrlList = getIntent().getStringArrayListExtra("mUrls");
		id_vp_pictures = (ViewPager) findViewById(R.id.id_vp_pictures);
		mPicPreviewAdapter = new PicPreviewAdapter();
		id_vp_pictures.setAdapter(mPicPreviewAdapter);
		id_picture_preview_indicater = (LinearLayout) findViewById(R.id.id_picture_preview_indicater);
		id_vp_pictures.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				initBottomIndicater(position);
			}
			
		});
		// The dot row for the starting page is drawn directly on the next line; later changes
		// arrive through onPageSelected.
		id_vp_pictures.setCurrentItem(mSelectPosition);
		initBottomIndicater(mSelectPosition);
	}
	
	/**
	 * Clears the dot row and adds one dot per URL: dot2 at currentIndex and dot1 elsewhere, each
	 * with a 9dp right margin. For example, three URLs and index 1 give dot1, dot2, dot1. A null
	 * list leaves the row empty.
	 */
	private void initBottomIndicater(int currentIndex) {
		id_picture_preview_indicater.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int dip9 = Utils.dip2px(this, 9);
		for(int i = 0; mPicUrlList != null && i < mPicUrlList.size(); i ++) {
			ImageView imageView = new ImageView(this);
			if(i == currentIndex) {
				imageView.setImageResource(R.drawable.dot2);
			} else {
				imageView.setImageResource(R.drawable.dot1);
			}
			params.rightMargin = dip9;
			id_picture_preview_indicater.addView(imageView, params);
		}
	}
	
	class PicPreviewAdapter extends PagerAdapter{

		public PicPreviewAdapter(){
			
		}
		
		@Override
		public int getCount() {
			return mPicUrlList != null ? mPicUrlList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as the key, so an identity check is
			// enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent; the container.addView call at the end attaches it.
			View view = LayoutInflater.from(FlupPicturePreviewActivity.this).inflate(R.layout.item_picpreview_view, null);
			view.findViewById(R.id.linearLayoutBottom).setVisibility(View.GONE);
			final ImageView imageView1 = (ImageView)view.findViewById(R.id.imageView1);
			// The ImageView starts blank, so only the spinner is visible until the bitmap arrives.
			imageView1.setImageBitmap(null);
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.id_pb_view_prompt);
			// Adds pinch-zoom and pan to the image. It is final so the completion callback can
			// call update on this page's attacher.
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView1);
			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					finish();
				}
			});
			// An empty URI shows upic_default. Images are cached in memory and on disk and are
			// rotated according to their EXIF data.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.upic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

			// A null list entry leaves this empty, so the empty-URI placeholder is shown instead.
			String picUrl = "";
			String tmpUrl = mPicUrlList.get(position);
			if(tmpUrl != null) {
				// strip the thumbnail size prefixes to load the full-size image
				picUrl = tmpUrl.replace("150x100_", "").replace("300x150_", "");
			}
			ImageLoader.getInstance().displayImage(picUrl, imageView1, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pb.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					pb.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					try{
						pb.setVisibility(View.GONE);
						// update makes the attacher recompute its zoom state for the newly set
						// bitmap; any exception here is swallowed.
						mAttacher.update();
					}catch(Exception e){}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			
			container.addView(view);
			return view;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Reverses the addView done in instantiateItem.
			container.removeView((View) object);
		}
	}

}
