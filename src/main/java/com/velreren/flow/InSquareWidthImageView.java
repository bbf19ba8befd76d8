/*
 * Square image view: the normal measure pass fixes the width, then onMeasure overrides the
 * measured height with that width, whatever height the layout asks for.
 */
package com.velreren.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度等于宽度的 ImageView，不需要设定 layout_height。
 */
public class InSquareWidthImageView extends ImageView {

	public InSquareWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
