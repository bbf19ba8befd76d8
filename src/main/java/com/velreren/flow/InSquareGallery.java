/*
 * A Gallery that makes itself and each child square to its measured width, mirrors the selected
 * item in a row of radio-button dots, and changes how horizontal gestures move it. Static
 * transformations are switched on so that getChildStaticTransformation runs for each child while
 * drawing. That hook updates the checked dot and resizes children. Flings lose their horizontal
 * speed, and drags are scaled by 1.6.
 */
package com.velreren.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velreren.publicLib.R;

/**
 * 作用：正方形的Gallery
 */
public class InSquareGallery extends Gallery {
    /**
     * 当前选中点
     */
    private int indicatorSelectedPos = 0;
    /**
     * 底部选择点
     */
    private RadioButton[] rbIndicators;

    public InSquareGallery(Context context) {
        super(context);
        // Each constructor enables this so that the framework calls getChildStaticTransformation
        // for the children.
        setStaticTransformationsEnabled(true);
    }

    public InSquareGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public InSquareGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is replaced by the measured width, so a gallery 480 pixels wide is also 480
        // pixels tall.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setIndicators(LayoutInflater inflater, RadioGroup indicator, int size) {
        if (indicator != null) {
            int rbtnSize = (int) inflater.getContext().getResources().getDimension(R.dimen.fifteen_dp);
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(rbtnSize, rbtnSize);
            params.setMargins(0, 0, 10, 0);
            rbIndicators = new RadioButton[size];
            for (int i = 0; i < size; i++) {
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_indicator_rbtn, null);
                indicator.addView(rb, params);
                if (i == indicatorSelectedPos) {
                    rb.setChecked(true);
                }
                rbIndicators[i] = rb;
            }
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // The selected position indexes rbIndicators, so it must be below the size passed to
        // setIndicators.
        if (indicatorSelectedPos != getSelectedItemPosition() && rbIndicators != null) {
            rbIndicators[getSelectedItemPosition()].setChecked(true);
            indicatorSelectedPos = getSelectedItemPosition();
        }
        // A child is resized only when both of its sides differ from the gallery's and the gallery
        // has been measured. It gets a square layout of the gallery's width, and returning true
        // applies the transformation.
        if (child.getWidth() != getMeasuredWidth() && child.getHeight() != getMeasuredHeight() && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            child.setLayoutParams(new LayoutParams(getMeasuredWidth(), getMeasuredWidth()));
        }
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Passing zero horizontal velocity means a horizontal fling adds no momentum.
        return super.onFling(e1, e2, 0, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A 10-pixel drag moves the items as if 16 pixels had been dragged.
        return super.onScroll(e1, e2, (float) (distanceX * 1.6), distanceY);
    }
}
