/*
 * Lets browse-area tests feed synthetic touch streams into views and read row text straight from
 * adapters. Each touch helper ends by idling the main looper, so work posted by the gesture has
 * run when it returns.
 */
package com.lorbefen.mall.browse;



import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilelia.uikit.component.refresh.PullToRefreshAdapterViewBase;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the browse-area tests share: taps and pulls, reading screens. */
final class Browse {

    private Browse() {
    }

    /** A finger put down on (x, y) of the view and lifted. */
    static void tap(View view, int x, int y) {
        // Both events share one down time so the view reads them as one gesture; the up comes 50
        // ms later, well before a long press would be detected.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The one-second idle runs click handling that the view posts or delays before the caller
        // asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger drags the pull-to-refresh view up from its end, after the content is scrolled there. */
    static void pullUp(PullToRefreshAdapterViewBase<?> pull) {
        AbsListView content = pull.getRefreshableView();
        // Selecting the last row scrolls the content to its end, which a pull-up needs before it
        // engages; an empty adapter makes this -1.
        content.setSelection(content.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2;
        // Starts 10 px above the bottom edge so the down lands inside the view.
        int y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 20 ms apart, carry the finger 400 px up; the up at y - 400 matches
        // the last move.
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text of view id in each row the adapter view's adapter gives, rows of real data only. */
    static List<String> texts(AdapterView<?> view, int id, int rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Rows are built fresh through getView with no recycled view, so they need not be on
            // screen; rows must not exceed the adapter's count, and each row must hold a TextView
            // with the id.
            View row = view.getAdapter().getView(i, null, (ViewGroup) view);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
