/*
 * A ViewPager that keeps a row of radio-button page dots and an optional start button in step with
 * the current page. setIndicators inflates one dot per page and checks the stored position, and
 * setBtnStart records the button and page count. onPageScrolled then moves the check and shows the
 * button only on the last page.
 */
package com.velreren.flow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velreren.publicLib.R;

public class HackyViewPager extends ViewPager {

    private Button mBtnStart;
    private int mSize;
    /**
     * 当前选中点
     */
    private int indicatorSelectedPos = 0;
    /**
     * 底部选择点
     */
    private RadioButton[] rbIndicators;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base interception is printed and treated as not
        // intercepting, so the touch goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setIndicators(LayoutInflater inflater, RadioGroup indicator, int size) {
        if (indicator != null) {
            if(indicator.getVisibility()==GONE){
                indicator.setVisibility(VISIBLE);
            }
            // Each dot is a square sized by the fifteen_dp dimension in pixels, with a 10-pixel
            // right margin as the gap between dots.
            int rbtnSize = (int) inflater.getContext().getResources().getDimension(R.dimen.fifteen_dp);
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(rbtnSize, rbtnSize);
            params.setMargins(0, 0, 10, 0);
            rbIndicators = new RadioButton[size];
            for (int i = 0; i < size; i++) {
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_indicator_rbtn, null);
                indicator.addView(rb, params);
                // Only the dot at the stored position starts checked; on a fresh pager that is the
                // first dot.
                if (i == indicatorSelectedPos) {
                    rb.setChecked(true);
                }
                rbIndicators[i] = rb;
            }
        }
    }

    public void setBtnStart(Button mBtnStart, int size) {
        this.mBtnStart = mBtnStart;
        this.mSize = size;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The page position indexes rbIndicators, so it must be below the size passed to
        // setIndicators.
        if (indicatorSelectedPos != position && rbIndicators != null) {
            rbIndicators[position].setChecked(true);
            indicatorSelectedPos = position;
        }
        if (mBtnStart != null) {
            // With mSize 3, page 2 shows the button, while pages 0 and 1 hide it.
            if (position == mSize - 1) {
                if (mBtnStart.getVisibility() == GONE) {
                    mBtnStart.setVisibility(VISIBLE);
                }
            } else {
                if (mBtnStart.getVisibility() == VISIBLE) {
                    mBtnStart.setVisibility(GONE);
                }

            }
        }
    }
}
