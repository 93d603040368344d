/*
 * Reads its factors from the host's XML attributes. On each scroll reported by the host, it shifts
 * the leading children of the host's single content child downward by the scroll offset divided by
 * a growing factor. setHost must be called first for any translation to happen. The listener is
 * told of every scroll either way.
 */
package com.brilelia.uikit.feature.features;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lorbefen.mall.R;

/**
 * A scroll-view feature that moves the first uik_parallaxNum views of the scrolled content slower
 * than the scroll (the first by 1 / uik_parallaxFactor, each next one slower by
 * uik_innerParallaxFactor), and reports every scroll change to its listener.
 */
public class ParallaxScrollFeature {

    /**
     * Used as the default for both factors.
     */
    private static final float DEFAULT_FACTOR = 1.9f;

    private float mParallaxFactor;
    private float mInnerParallaxFactor;
    private int mParallaxNum;
    private ScrollView mHost;
    private ScrollChangedListener mOnScrollChangedListener;

    public ParallaxScrollFeature(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollFeature);
        mParallaxFactor = a.getFloat(R.styleable.ParallaxScrollFeature_uik_parallaxFactor, DEFAULT_FACTOR);
        mInnerParallaxFactor = a.getFloat(R.styleable.ParallaxScrollFeature_uik_innerParallaxFactor, DEFAULT_FACTOR);
        // By default only the first content view moves.
        mParallaxNum = a.getInt(R.styleable.ParallaxScrollFeature_uik_parallaxNum, 1);
        a.recycle();
    }

    public void setHost(ScrollView host) {
        mHost = host;
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    /**
     * Called by the host scroll view after it has scrolled.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Needs a host whose first child is a ViewGroup. Otherwise only the listener is called.
        if (mHost != null && mHost.getChildCount() > 0 && mHost.getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) mHost.getChildAt(0);
            float factor = mParallaxFactor;
            // Capped at the number of children the content actually has.
            int num = Math.min(mParallaxNum, content.getChildCount());
            for (int i = 0; i < num; i++) {
                View view = content.getChildAt(i);
                // Moving down by t / factor partly undoes the scroll, so on screen the view moves
                // up by t - t / factor. With t = 380 and default factors, the first view is
                // translated 200 and the second about 105. Negative overscroll counts as 0.
                view.setTranslationY(Math.max(t, 0) / factor);
                // The divisor grows geometrically: 1.9, then 3.61, then about 6.86 with the
                // defaults.
                factor *= mInnerParallaxFactor;
            }
        }
        // Called after the translations, so a listener reads positions that are already updated.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChangedListener(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangedListener {
        void onScrollChangedListener(int l, int t, int oldl, int oldt);
    }
}
