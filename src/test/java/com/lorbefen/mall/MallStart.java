/*
 * Drives the app from its launcher intent through at most five screens, building each activity
 * from the intent the previous one started. After each screen is set up, settle drains the main
 * looper, show prints the visible texts that collectTexts gathers and draws the decor view into a
 * PNG, and the shadow's next started activity becomes the next step's intent. When a screen has
 * started nothing, the loop advances the looper clock and checks again; on the welcome screen it
 * also moves the pager from findPager to its last page and clicks it. The run ends at the first
 * screen that starts nothing, and the mall kind is then read from MKStorage's biz info.
 */
package com.lorbefen.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in its host here. The real BaseApplication comes up against the mall server
 * stand-in (MallTestApplication), then the launcher activity opens and each activity it starts is
 * followed (splash, welcome pages, main shell), printing each screen reached with its visible texts and
 * saving a picture of it under target/screens/. Run: mvn test -Dtest=MallStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallStart {

    @Test
    public void start() throws Exception {
        // MallTestApplication.onCreate has already started the server by this point, so this call
        // only prints the base URL the app was pointed at.
        System.out.println("mall server stand-in: " + MallTestApplication.server().baseUrl());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop stops as soon as a screen starts nothing, and the five-step cap ends it even if
        // screens keep starting one another.
        for (int step = 1; intent != null && step <= 5; step++) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and visible, so the window has a decor view for
            // show to read and draw.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            show(step, activity);
            // getNextStartedActivity takes the intent off the shadow's queue, so each later call
            // can only return a later start.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                // the splash waits before it moves on
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                // The clock advance runs posts delayed by up to three seconds; a longer delay
                // leaves intent null and ends the run here.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null && activity instanceof WelcomeActivity) {
                // a person taps the last welcome page
                ViewPager pager = findPager(activity.getWindow().getDecorView());
                // The last index is count minus one, so three pages give item 2; false skips the
                // smooth scroll so the page changes at once.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle();
                // Every attached page view is clicked, so the code never has to work out which
                // child holds the current page.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    pager.getChildAt(i).performClick();
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // the kind the app took from the session's biz_info (the stand-in's mall.kind setting)
        System.out.println("mall: " + (MKStorage.getBizInfo().isMultiMall() ? "multi-shop" : "single shop")
                + (MKStorage.getBizInfo().peekIsHigoMark() ? ", cross-border" : ""));
    }

    /** Lets the main looper run what the screen queued, network replies included. */
    private static void settle() throws InterruptedException {
        // Forty rounds of idling plus a 25 ms sleep give network threads about one second of real
        // time to post their replies, and each later idle runs those replies.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void show(int step, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + step + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        // The path is relative to the working directory; mkdirs returns false when the folder
        // already exists, and that result is ignored.
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name joins the step and the class's simple name, so step 2 on WelcomeActivity gives
        // "2-WelcomeActivity.png"; a later run overwrites it.
        File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        // createBitmap throws on a zero width or height, which a view that was never laid out
        // reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and texts come in depth-first order: a parent's text comes
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * This is a depth-first search that returns the first ViewPager found, or null when the tree
     * has none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
