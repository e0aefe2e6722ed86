/*
 * Keeps a snapshot of the page's full scroll extents. calculateSize reads them, and the getters
 * return that snapshot: 0 before the first call, and unchanged until the next call.
 */
package com.melverix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's WebView, which can measure the whole page for a capture. */
public class AdvancedWebView extends WebView {
    private int mFullWidth;
    private int mFullHeight;

    /**
     * This two-argument constructor is the one used when the view is inflated from a layout.
     */
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the full scrollable content in pixels, not only the visible part. */
    public void calculateSize() {
        mFullWidth = computeHorizontalScrollRange();
        mFullHeight = computeVerticalScrollRange();
    }

    public int getFullWidth() {
        return mFullWidth;
    }

    public int getFullHeight() {
        return mFullHeight;
    }
}
