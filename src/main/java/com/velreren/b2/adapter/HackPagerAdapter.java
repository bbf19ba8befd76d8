/*
 * Pages through an array of image URIs in a ViewPager, one page per entry. Each page is inflated
 * from a layout that holds an image and a progress spinner, then handed to the image loader, whose
 * callbacks show and hide the spinner and toast a message on failure. The page layout itself is
 * the key object returned to the pager, so isViewFromObject only compares it with the view, and
 * destroyItem removes that same view again.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velreren.mallLib.R;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HackPagerAdapter extends PagerAdapter {
	/**
	 * Image URIs, one per page; getCount returns its length, so it must not be null.
	 */
	private String[] mResources;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;

	public HackPagerAdapter(Context context, ImageLoader imageLoader,
			String[] mResources) {
		// Default options clear the view before loading, cache in memory and on disk, fade in over
		// 200 ms, and decode as RGB_565, which uses two bytes per pixel instead of four.
		this(context, imageLoader, mResources,
				new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new FadeInBitmapDisplayer(200))
						.bitmapConfig(Bitmap.Config.RGB_565).build());
	}

	public HackPagerAdapter(Context context, ImageLoader imageLoader,
			String[] mResources, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.mResources = mResources;
		// The context is cast to Activity to reach its inflater, so passing any other Context
		// throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		this.options = options;
	}

	@Override
	public int getCount() {
		return mResources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		String imageResource = mResources[position];
		FrameLayout imageLayout = (FrameLayout) inflater.inflate(
				R.layout.item_page_image, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		// The listener captures this page's own spinner, so each page's callbacks change only its
		// own progress indicator.
		imageLoader.displayImage(imageResource, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Maps the failure type to a short toast text; in every case the spinner
						// is hidden afterwards.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						PControler2.makeToast(context, message,
								Toast.LENGTH_SHORT);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

}
