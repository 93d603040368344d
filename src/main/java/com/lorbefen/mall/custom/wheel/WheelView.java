/*
 * Keeps a current item index plus scrollingOffset and draws the rows around the middle from those
 * two values. Drags feed doScroll directly through the GestureDetector, while flings and
 * snap-backs run the Scroller, whose progress computeScroll replays as doScroll steps. When the
 * Scroller ends, justify animates the offset back to 0, and only then does finishScrolling tell
 * the listeners. isScrollingPerformed pairs the start and finish calls, so each gesture gives one
 * of each.
 */
package com.lorbefen.mall.custom.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lorbefen.mall.custom.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the current item sits in the middle between two lines, with
 * visibleItems rows in view. Dragging or flinging turns it; when it stops it snaps to the
 * nearest item and the scrolling listeners are told.
 */
public class WheelView extends View {
    private static final int TEXT_SIZE_SP = 16;
    private static final int ITEM_HEIGHT_DP = 36;
    private static final int JUSTIFY_DURATION = 300;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFE1E1E1;

    private WheelViewAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    // Pixel shift of the items from the rest position, kept within half an item height.
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Scroller position seen at the last computeScroll; each fling and snap-back starts at 0, so
     * only the change is applied.
     */
    private int lastScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        linePaint.setColor(LINE_COLOR);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, so it is negated to keep
                // positive meaning down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                int itemHeight = getItemHeight();
                // Pixel limits: maxDown reaches item 0 and maxUp the last item. Example: item 3 of
                // 10 with 36px rows and offset 0 gives maxDown 108 and maxUp 216.
                int maxDown = currentItem * itemHeight - scrollingOffset;
                int maxUp = (getItemsCount() - 1 - currentItem) * itemHeight + scrollingOffset;
                lastScrollY = 0;
                // The fling starts at y 0, and computeScroll replays the Scroller's y as deltas.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxUp, maxDown);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.adapter = viewAdapter;
        scroller.forceFinished(true);
        scrollingOffset = 0;
        // The current item is kept where the new items allow it.
        int count = getItemsCount();
        if (currentItem >= count) {
            // An empty adapter leaves index 0; with 5 new items, an index of 7 becomes 4.
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes clamp to the ends: -2 becomes 0, and 12 becomes 9 when there are 10
        // items.
        index = Math.max(0, Math.min(index, count - 1));
        // Jumps straight to the index, with no animation and no call to the scrolling listeners.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (getHeight() > 0) {
            // Once laid out, the rows split the height evenly, e.g. 180px over 5 items gives 36px;
            // before layout the 36dp default is used, and onMeasure multiplies it out.
            return Math.max(1, getHeight() / visibleItems);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Moves the items by delta pixels (positive is down, towards the first item), stepping the
     * current item each time the shift passes half an item; the ends do not move further.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollingOffset = 0;
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // With 36px rows the threshold is 18: offset 10 plus delta 50 gives 60, so the index drops
        // and the offset becomes 24, which is still above 18, so it drops again to -12.
        while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            currentItem--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
            currentItem++;
            scrollingOffset += itemHeight;
        }
        // Any shift past the first or last item is dropped, even one under half a row.
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * Snaps the items back to the rest position; the scroll ends once they are there.
     */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // Scrolls from 0 by -scrollingOffset, so the replayed deltas bring the offset to 0;
            // e.g. an offset of 12 moves 12px back over 300 ms.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A finished fling leads to justify; a finished snap-back leaves the offset at 0, so
            // justify then ends the scroll.
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a scrolling parent from taking the drag once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // After a fling, onFling has already started the Scroller and computeScroll will justify
        // later; after a plain drag nothing is running, so the snap-back starts here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows of the item height plus padding; the parent may still cut or
        // grow this.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        int width = getWidth();
        // Subtracting half of ascent plus descent puts the text's vertical middle on the row
        // centre.
        float halfText = (textPaint.descent() + textPaint.ascent()) / 2;
        int count = getItemsCount();
        // One extra row on each side draws the items sliding in at the edges; 5 visible items draw
        // currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            text = TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END);
            textPaint.setColor(i == currentItem ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            float y = centerY + (i - currentItem) * itemHeight + scrollingOffset - halfText;
            canvas.drawText(text, 0, text.length(), width / 2f, y, textPaint);
        }
        // The two lines frame the rest row, one item height tall around the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
    }
}
