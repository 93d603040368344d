/*
 * Wires a ViewPager to an IndicatorView: page changes move the indicator, and adapter data changes
 * update its total and index. One Runnable on a main-thread Handler turns pages while auto scroll
 * is on, the banner is attached and the adapter has more than one page. Every schedule first
 * removes the queued run, so at most one is ever pending; a touch pauses it and releasing starts
 * the wait again.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorbefen.mall.R;

/**
 * A picture carousel: a ViewPager with a dot indicator along its bottom edge. It can turn pages by
 * itself (uik_autoScroll, every uik_autoScrollInterval ms) and can keep a height-to-width ratio
 * (uik_ratio).
 */
public class Banner extends FrameLayout {

    private static final int DEFAULT_INTERVAL = 3000;

    private final ViewPager mViewPager;
    private final IndicatorView mIndicatorView;
    /**
     * The main looper, so page turns always run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private float mRatio;
    private boolean mAutoScroll;
    private int mAutoScrollInterval;
    private PagerAdapter mAdapter;
    private boolean mAttached;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 pages, item 2 becomes (2 + 1) % 3 = 0;
            // rescheduling at the end forms the loop.
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleAutoScroll();
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The observer is only registered on the current adapter, and setAdapter unregisters
            // it before swapping, so mAdapter is non-null here; rescheduling lets a change from
            // one page to several start auto scroll.
            mIndicatorView.setTotal(mAdapter.getCount());
            mIndicatorView.setIndex(mViewPager.getCurrentItem());
            scheduleAutoScroll();
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        mRatio = a.getFloat(R.styleable.Banner_uik_ratio, 0f);
        mAutoScrollInterval = a.getInt(R.styleable.Banner_uik_autoScrollInterval, DEFAULT_INTERVAL);
        mAutoScroll = a.getBoolean(R.styleable.Banner_uik_autoScroll, false);
        a.recycle();

        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorView = new IndicatorView(context);
        int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(mIndicatorView, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setIndex(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        // Unregistering the old adapter first keeps its later data changes from updating this
        // banner's indicator.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            mIndicatorView.setTotal(adapter.getCount());
        } else {
            mIndicatorView.setTotal(0);
        }
        // Read after setAdapter so the indicator starts on the page the pager shows.
        mIndicatorView.setIndex(mViewPager.getCurrentItem());
        scheduleAutoScroll();
    }

    public IndicatorView getIndicatorView() {
        return mIndicatorView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact width becomes a height: width 1080 with uik_ratio 0.5 forces an exact
        // height of 540; with a ratio of 0 or less the parent's spec is used unchanged.
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * mRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Done in dispatch, not onTouchEvent, so the pause happens even though the ViewPager
            // child consumes the gesture.
            mHandler.removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Restarts the full interval when the finger leaves, so a page the user just swiped
            // stays up for a whole interval.
            scheduleAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached gates scheduling, so no page turn is queued before attach or after detach.
        mAttached = true;
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Removing the queued run on detach leaves the Handler holding nothing for a detached
        // view.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private void scheduleAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        // A single-page or empty adapter never scrolls; the interval is used as read, in
        // milliseconds.
        if (mAutoScroll && mAttached && mAdapter != null && mAdapter.getCount() > 1) {
            mHandler.postDelayed(mScrollTask, mAutoScrollInterval);
        }
    }
}
