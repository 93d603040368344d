/*
 * Reads a flag from its XML attributes at construction. If the flag is set, it creates a
 * ParallaxScrollFeature from the same attributes and attaches itself as the host. Every scroll
 * change is then passed to the parallax features it holds. Other code reaches a feature through
 * findFeature, for example to set its scroll listener.
 */
package com.brilelia.uikit.feature.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brilelia.uikit.feature.features.ParallaxScrollFeature;
import com.lorbefen.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that carries pluggable features, switched on from XML by the FeatureNameSpace
 * attributes (uik_parallaxScrollFeature="true" adds a {@link ParallaxScrollFeature}).
 */
public class TScrollView extends ScrollView {

    /**
     * Filled only in the constructor.
     */
    private final List<Object> mFeatures = new ArrayList<>();

    public TScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeatureNameSpace);
        boolean parallax = a.getBoolean(R.styleable.FeatureNameSpace_uik_parallaxScrollFeature, false);
        // Recycled before the feature is created. The feature obtains its own styled attributes
        // from the same set.
        a.recycle();
        if (parallax) {
            ParallaxScrollFeature feature = new ParallaxScrollFeature(context, attrs);
            feature.setHost(this);
            mFeatures.add(feature);
        }
    }

    /**
     * The feature of the given class carried by this view, or null.
     */
    public <T> T findFeature(Class<T> clazz) {
        // Returns the first match in insertion order. Because isInstance is used, passing a
        // supertype also matches.
        for (Object feature : mFeatures) {
            if (clazz.isInstance(feature)) {
                return clazz.cast(feature);
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's scroll state is already updated when the features
        // translate children and notify listeners.
        super.onScrollChanged(l, t, oldl, oldt);
        for (Object feature : mFeatures) {
            if (feature instanceof ParallaxScrollFeature) {
                ((ParallaxScrollFeature) feature).onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
