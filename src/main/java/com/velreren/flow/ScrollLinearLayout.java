/*
 * A LinearLayout that, after its first layout, centres itself vertically when its ScrollView
 * parent is taller than its content.
 */
package com.velreren.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollLinearLayout extends LinearLayout {

    public ScrollLinearLayout(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Center vertically inside a ScrollView when the content is shorter than it
        post(new Runnable(){

            @Override
            public void run() {
                // Running this from the posted Runnable lets both this view and its parent have
                // measured heights. Without a ScrollView parent, nothing changes.
                ViewParent viewParent = getParent();
                if (viewParent instanceof ScrollView) {
                    int parentHeight = ((ScrollView) viewParent).getMeasuredHeight();
                    int contentHeight = getMeasuredHeight();
                    if (parentHeight > contentHeight) {
                        // A ScrollView is a FrameLayout, so its child carries FrameLayout layout
                        // params and this cast holds.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        setLayoutParams(params);
                    }
                }
            }
        });
    }
}
