/*
 * Keeps one TextView per adapter page in a horizontal LinearLayout inside this scroll view, and
 * draws on its own canvas a sliding bar under the current tab, a full-width underline and dividers
 * between tabs. setViewPager has to be called first: it registers the page listener and builds the
 * tabs, and tab building and tab clicks both read mPager. While a swipe is in progress, the
 * listener stores the page position and fraction in mCurrentPosition and mCurrentPositionOffset.
 * onDraw blends those into the bar's edges, and scrollToChild uses them to keep that tab in view.
 * A page selection repaints the tab text colours.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * A row of page titles for a ViewPager. The current page is marked by a line under its title,
 * which slides along while the pager is being swiped, and by the current-tab text colour. A tap
 * on a title shows that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab TextViews in page order, so child i belongs to page i.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private int mTabCount;
    private int mCurrentPosition;
    /**
     * Fraction of the swipe from mCurrentPosition toward the next page, from 0 up to just under 1.
     */
    private float mCurrentPositionOffset;
    /**
     * Last value passed to scrollTo, kept so repeated calls with the same position are skipped.
     */
    private int mLastScrollX;

    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mDividerColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mScrollOffset;
    private int mTabBackgroundResId;
    private boolean mShouldExpand;
    private boolean mTextAllCaps;
    private int mDividerWidth;

    private int mTabTextSize;
    /**
     * The tab text colours apply only once a pager is set, since updateTabStyles picks the current
     * tab from the pager.
     */
    private int mTabTextColor = 0xFF666666;
    private int mCurrentTabColor = 0xFF666666;
    private Typeface mTabTypeface = null;
    private int mTabTypefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab container to at least this view's width, which the
        // expand mode's weights need in order to fill it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default. Without this the bar, underline and dividers would
        // never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, dp(3));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, dp(1));
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dp(12));
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, dp(24));
        // How far left of a tab's left edge the strip scrolls, so part of the previous tab stays
        // visible.
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, dp(52));
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
        a.recycle();

        // The text size is kept in pixels and applied with COMPLEX_UNIT_PX, so it is scaled only
        // once.
        mTabTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mDividerWidth = dp(1);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Unhooking the previous pager first stops it from moving this strip. The tabs are built only
     * here, so later changes to the adapter's pages show up only after another call.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTabTypeface = typeface;
        mTabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTabTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /**
     * The text colour of the title of the page being shown.
     */
    public void setCurrentTabColor(int color) {
        mCurrentTabColor = color;
        updateTabStyles();
    }

    /**
     * Rebuilds every tab from the adapter. A missing adapter gives zero tabs, and a null title
     * gives an empty tab.
     */
    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();
        // Posted because the tabs' left edges are known only after the new children have been laid
        // out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    /**
     * Each tab's click shows its own page. With expand on, every tab gets weight 1 and zero width,
     * so all tabs share the width equally; otherwise each tab is as wide as its text plus padding.
     */
    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        // Uppercasing uses the default locale.
        tab.setText(mTextAllCaps ? title.toUpperCase() : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        if (mTabBackgroundResId != 0) {
            tab.setBackgroundResource(mTabBackgroundResId);
        }
        LinearLayout.LayoutParams lp = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, lp);
    }

    /**
     * Sets size, typeface and colour on every tab, so this has to run after tabs are added.
     * Without a pager the selected index is -1, so no tab gets the current colour.
     */
    private void updateTabStyles() {
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab.setTypeface(mTabTypeface, mTabTypefaceStyle);
            tab.setTextColor(i == selected ? mCurrentTabColor : mTabTextColor);
        }
    }

    /**
     * Scrolls so the given tab, moved right by offset pixels, sits mScrollOffset from the left.
     * For example, a tab at left 300 with offset 0 and a 156px scroll offset scrolls to 144. Page
     * 0 with no offset scrolls to its left edge, without the scroll offset, so the strip rests at
     * its start.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early in the layout editor, with no tabs, or before the tab for the current
        // position exists.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();

        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates between the current and next tab. With offset 0.25, a current tab spanning
        // 0–200 and a next tab spanning 200–320, the bar runs from 50 to 230.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole container, which can be wider than the visible strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // One divider on the right edge of every tab but the last, inset from the top and bottom
        // by mDividerPadding.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    /**
     * Converts dp to whole pixels, e.g. 3dp at density 2.0 gives 6px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Feeds pager movement into the strip state that onDraw and scrollToChild read.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no tab yet, e.g. while the tabs are being rebuilt.
            if (position >= mTabsContainer.getChildCount()) {
                return;
            }
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Turns the swipe fraction into pixels across the current tab, so the strip scrolls
            // along with the bar.
            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, snaps the scroll to the selected tab with no leftover
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
        }

        /**
         * Recolours the tab text and clears the offset, so the bar sits fully under the newly
         * selected tab.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
        }
    }
}
