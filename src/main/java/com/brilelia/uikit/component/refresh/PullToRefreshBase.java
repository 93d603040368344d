/*
 * Puts a header, a FrameLayout holding the wrapped view, and a footer in a vertical LinearLayout.
 * Negative top and bottom padding hides the header and footer, so a pull is shown by scrolling
 * this whole layout: a negative scroll reveals the header, a positive one the footer. Touch
 * handling decides when a drag belongs to this layout rather than the wrapped view, and turns
 * finger travel into scroll divided by FRICTION. It steps the state RESET, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING, which drives the loading texts and the listener call. The
 * constructor calls createRefreshableView before subclass fields are initialised, so that method
 * cannot rely on them.
 */
package com.brilelia.uikit.component.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * Wraps a scrollable view (the "refreshable view") so that pulling it down past its top, or up
 * past its bottom, shows a loading header or footer and, once released far enough, starts a
 * refresh: the listener is told, and the loading view stays until {@link #onRefreshComplete()}.
 * Which pulls are allowed is the {@link Mode} (uikptrMode in XML: 0 disabled, 1 pull from start,
 * 2 pull from end, 3 both; pull from start by default).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger travel is divided by this: a 240px drag scrolls the layout by 120px.
     */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    /**
     * Height of the loading row. A pull further than this turns the state to RELEASE_TO_REFRESH.
     */
    private static final int LOADING_CONTENT_DP = 60;

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /**
         * Any value other than 0, 2 or 3 maps to PULL_FROM_START, the same as 1.
         */
        static Mode fromAttrValue(int value) {
            switch (value) {
                case 0:
                    return DISABLED;
                case 2:
                    return PULL_FROM_END;
                case 3:
                    return BOTH;
                default:
                    return PULL_FROM_START;
            }
        }
    }

    /**
     * Moves RESET → PULL_TO_REFRESH → RELEASE_TO_REFRESH → REFRESHING during a pull. It returns to
     * RESET on an early release or on onRefreshComplete.
     */
    enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;

    private Mode mMode;
    /**
     * Direction of the current or last drag. Only PULL_FROM_START and PULL_FROM_END are ever
     * assigned, and this picks the header or footer and the listener method.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mIsBeingDragged = false;
    /**
     * Y where the pull began. Pull distance is measured from here to mLastMotionY.
     */
    private float mInitialMotionY;
    /**
     * Before a drag starts, these hold the down point, so the slop test measures the whole
     * movement since the finger touched.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Limit on the scroll in either direction, and also the height given to the header and footer.
     */
    private int mMaxPullScroll;
    private ValueAnimator mScrollAnimator;

    /**
     * Only one of the two listeners is set at a time; each setter clears the other.
     */
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uikPullToRefresh);
        // The default of 1 means pull from start.
        mMode = Mode.fromAttrValue(a.getInteger(R.styleable.uikPullToRefresh_uikptrMode, 1));
        a.recycle();

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // The header and footer start at the loading row's height and are hidden by equal negative
        // padding. For 60dp at density 3, both are 180px and the padding is -180. The wrapper's
        // weight gives it all the remaining height.
        mMaxPullScroll = mHeaderLayout.getContentSize();
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMaxPullScroll));
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMaxPullScroll));
        setPadding(0, -mMaxPullScroll, 0, -mMaxPullScroll);
    }

    /**
     * Builds the wrapped view, given the attributes of this view's XML element.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the wrapped view is scrolled to its very top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the wrapped view is scrolled to its very bottom.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Replaces any OnRefreshListener2. Without either listener, a release never starts a refresh.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Ends a refresh: the loading view goes away and pulling works again.
     */
    public void onRefreshComplete() {
        // Only a refresh in progress is ended. A call during a pull or at rest does nothing.
        if (mState == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /**
     * Whether the refresh in progress (or the last one) came from a pull from the start.
     */
    protected boolean isRefreshingFromStart() {
        return mCurrentMode == Mode.PULL_FROM_START;
    }

    /**
     * Shows the refresh. By default the outer header or footer stays in sight while refreshing.
     */
    protected void onRefreshing() {
        // Scrolling to exactly the content size leaves the loading row in view while the rest of
        // the header or footer stays hidden.
        LoadingLayout layout = isRefreshingFromStart() ? mHeaderLayout : mFooterLayout;
        layout.refreshing();
        smoothScrollTo(isRefreshingFromStart() ? -layout.getContentSize() : layout.getContentSize());
    }

    /**
     * Called when a refresh has ended or a pull was let go too early.
     */
    protected void onReset() {
    }

    /**
     * Lets a pull reach half the view's height, but never less than the loading row. For h = 1200
     * the limit becomes 600, the header and footer become 600 tall, and the padding becomes -600.
     * The layout request is posted so the new heights take effect in a fresh layout pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int maxPull = Math.max(Math.round(h / FRICTION), mHeaderLayout.getContentSize());
        if (maxPull != mMaxPullScroll) {
            mMaxPullScroll = maxPull;
            mHeaderLayout.getLayoutParams().height = maxPull;
            mFooterLayout.getLayoutParams().height = maxPull;
            setPadding(0, -maxPull, 0, -maxPull);
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Never steals the down event, so the wrapped view still receives it. Once a move starts a
     * drag, every later move is intercepted until the finger lifts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionY = mLastMotionY = event.getY();
            mLastMotionX = event.getX();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkStartDrag(event);
        }
        return mIsBeingDragged;
    }

    /**
     * While refreshing, touches are left unhandled, so a new pull cannot begin. A down is accepted
     * only at an allowed edge; otherwise the gesture is left alone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mInitialMotionY = mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(event);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release starts a refresh only when it is past the threshold and a listener
                    // exists. Otherwise RESET scrolls the layout back.
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The mode is read on every touch, so setMode affects the next gesture.
     */
    private boolean isReadyForPull() {
        return (mMode.permitsPullFromStart() && isReadyForPullStart())
                || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    /**
     * Starts a drag when vertical travel exceeds the touch slop and the horizontal travel. A
     * downward move at the top pulls from start, and an upward move at the bottom pulls from end.
     * With a slop of 24, moving from y 100 to 130 with 5px sideways gives a diff of 30, which
     * starts a downward pull. The start point is reset to the current point, so the layout does
     * not jump by the slop distance.
     */
    private void checkStartDrag(MotionEvent event) {
        if (mState == State.REFRESHING || !isReadyForPull()) {
            return;
        }
        float y = event.getY();
        float x = event.getX();
        float diff = y - mLastMotionY;
        float absDiff = Math.abs(diff);
        if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
            if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
                mInitialMotionY = mLastMotionY = y;
                mLastMotionX = x;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_START;
            } else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
                mInitialMotionY = mLastMotionY = y;
                mLastMotionX = x;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_END;
            }
        }
    }

    /**
     * A pull from start keeps only upward-negative travel, and a pull from end keeps only positive
     * travel. Example from start: initial 100 and last 340 give -240 / 2 = -120. With a 180px row
     * that is PULL_TO_REFRESH; beyond 180, i.e. more than 360px of drag, it becomes
     * RELEASE_TO_REFRESH. Moving back below 180 returns to PULL_TO_REFRESH. A scroll of 0 leaves
     * the state as it is.
     */
    private void pullEvent() {
        int newScroll;
        int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }
        setHeaderScroll(newScroll);
        if (newScroll != 0) {
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * RESET clears the drag, resets both loading views, scrolls back to 0 and then calls onReset.
     * The other states update only the header or footer chosen by mCurrentMode.
     */
    private void setState(State state) {
        mState = state;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0);
                onReset();
                break;
            case PULL_TO_REFRESH:
                layout.reset();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                callRefreshListener();
                break;
        }
    }

    /**
     * A plain OnRefreshListener is told of a refresh in either direction. OnRefreshListener2 gets
     * the method matching the pull direction.
     */
    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Clamps to the pull limit. With a limit of 600, -700 becomes -600.
     */
    private void setHeaderScroll(int value) {
        value = Math.max(-mMaxPullScroll, Math.min(mMaxPullScroll, value));
        scrollTo(0, value);
    }

    /**
     * Cancels any running animation first, so two animations never fight over the scroll. It does
     * nothing when already at the target. Each animation frame goes through setHeaderScroll, so
     * the clamp still applies.
     */
    protected final void smoothScrollTo(int target) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        int current = getScrollY();
        if (current == target) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(current, target);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * The loading view shown above (pull from start) or below (pull from end) the content: a
     * spinner while refreshing, and a line telling what a release will do.
     */
    static class LoadingLayout extends FrameLayout {

        private final boolean mFromStart;
        private final int mContentSize;
        private final ProgressBar mProgressBar;
        private final TextView mTextView;

        /**
         * The inner row is the content size tall and sits at the bottom of the header and the top
         * of the footer, so it stays next to the content as the pull grows.
         */
        LoadingLayout(Context context, boolean fromStart) {
            super(context);
            mFromStart = fromStart;
            mContentSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    LOADING_CONTENT_DP, context.getResources().getDisplayMetrics()));

            LinearLayout inner = new LinearLayout(context);
            inner.setOrientation(HORIZONTAL);
            inner.setGravity(Gravity.CENTER);
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            inner.addView(mProgressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTextView = new TextView(context);
            mTextView.setTextColor(0xFF666666);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap between spinner and text is a sixth of the row height: 10dp for a 60dp row.
            textParams.leftMargin = mContentSize / 6;
            inner.addView(mTextView, textParams);
            addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentSize,
                    fromStart ? Gravity.BOTTOM : Gravity.TOP));
            reset();
        }

        int getContentSize() {
            return mContentSize;
        }

        /**
         * Hides the spinner and shows the idle hint for this direction. The constructor calls it
         * so a new layout starts in that look.
         */
        void reset() {
            mProgressBar.setVisibility(GONE);
            mTextView.setText(mFromStart ? "下拉刷新" : "上拉加载更多");
        }

        /**
         * Changes only the text; the spinner stays hidden until refreshing.
         */
        void releaseToRefresh() {
            mTextView.setText(mFromStart ? "松开立即刷新" : "松开加载更多");
        }

        void refreshing() {
            mProgressBar.setVisibility(VISIBLE);
            mTextView.setText(mFromStart ? "正在刷新..." : "正在加载...");
        }
    }
}
