/*
 * A WebView subclass that only passes its context and XML attributes to the WebView constructor.
 */
package com.velreren.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DummyWebView extends WebView {

    public DummyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
