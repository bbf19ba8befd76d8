/*
 * Keeps an image cell at its picture's proportions: the parent measures the width, then onMeasure
 * replaces the height with one derived from the stored image size.
 */
package com.velreren.flow;

import android.content.Context;
import android.widget.ImageView;

/**
 * 宽度随父布局，高度按图片宽高比算出，瀑布流中每格保持图片比例。
 */
public class InFitImageView extends ImageView {
	/**
	 * Size of the source image; only the ratio of the two values is used.
	 */
	private int mImgWidth;
	private int mImgHeight;

	public InFitImageView(Context context, int imgWidth, int imgHeight) {
		super(context);
		mImgWidth = imgWidth;
		mImgHeight = imgHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero or negative size keeps the plain measurement and avoids dividing by zero.
		if (mImgWidth > 0 && mImgHeight > 0) {
			int width = getMeasuredWidth();
			// Integer math, e.g. width 300 for a 600x400 image gives 300*400/600 = 200.
			setMeasuredDimension(width, width * mImgHeight / mImgWidth);
		}
	}
}
