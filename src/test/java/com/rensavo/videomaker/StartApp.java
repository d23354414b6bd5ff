/*
 * Runs the app off the device: main starts FeedServer on port 80, has JUnit run only start under
 * the Robolectric runner, stops the server, prints any failure traces and exits with 0 or 1. start
 * walks the activity through start-up, the permission answer and each requested tap, and print
 * reports the page shown after every step. runLooper and swipe are also used by
 * ActivityFunnyVideoPlayerTest, so any change to their timing changes those tests' waits too.
 */
package com.rensavo.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rensavo.ly.videomaker.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * The README's start: Robolectric as the app's host. It starts the feed server's stand-in, builds
 * ActivityFunnyVideoPlayer through create, start and resume, allows the storage permissions that it asks for,
 * runs the main looper while answers come and prints what the screen shows. Each of -Dtaps (comma-separated) is
 * then done as a user would, and the screen printed again: a view id of the page shown (root_view, img_play,
 * ivLike, ivDownload, tvWhatUp, ivShare), swipe, back (swipe back), or leave (the app leaves the screen and comes
 * back). Where Robolectric draws natively, the window is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The toast text last printed, so print shows each toast once even though ShadowToast keeps
     * returning the latest one.
     */
    private static String shownToast;

    public static void main(String[] args) throws Exception {
        FeedServer server = new FeedServer(new File("stubs/feedserver"), 80);
        // Running through a JUnit Request gives start the RobolectricTestRunner from RunWith,
        // which builds the Android environment a plain main call would lack.
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 1 whenever start failed, so a script can tell the outcomes apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<ActivityFunnyVideoPlayer> controller = Robolectric.buildActivity(ActivityFunnyVideoPlayer.class).setup();
        ActivityFunnyVideoPlayer activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the app asked for nothing, for example when storage was already allowed.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered by hand with every permission granted, as a user accepting
            // the dialog would.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            shadowOf(activity).getNextStartedActivity(); // the permission dialog, answered
        }
        // Waits up to 10 s for the first items, then a further second so the page is laid out and
        // the video started before printing.
        runLooper(() -> !activity.arrayVideo.isEmpty(), 10000);
        runLooper(() -> false, 1000);
        print(activity);
        // The default empty property splits to one empty entry, which the check below skips, as it
        // does entries left by doubled commas.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + tap);
            if (tap.equals("swipe") || tap.equals("back")) {
                swipe(activity.mRecyclerView, tap.equals("swipe"));
            } else if (tap.equals("leave")) {
                // The full cycle an app goes through when the user leaves it and comes back.
                controller.pause().stop().restart().start().resume();
            } else {
                // The name is looked up as an id resource of the app's package and clicked on the
                // page shown.
                int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                activity.mRecyclerView.getChildAt(0).findViewById(id).performClick();
            }
            // Two seconds of looper time for the action's effects, such as downloads and page
            // loads, before printing.
            runLooper(() -> false, 2000);
            print(activity);
        }
        // Only native graphics mode draws real pixels, so the window is saved just then.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("\nscreenshot: target/screen.png");
        }
    }

    /** Runs the main looper, its clock going on, until done or timeoutMillis have passed. */
    public static void runLooper(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time, while each pass moves the looper's clock on 16 ms,
        // about one frame.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The short real sleep lets network and other background threads progress between
            // passes. On timeout it returns quietly, and callers check the state themselves.
            Thread.sleep(4);
        }
    }

    /** A finger's swipe over the view: up (to the next page) when forward, else down. */
    public static void swipe(View view, boolean forward) {
        float x = view.getWidth() / 2f;
        // Forward runs from 80% to 20% of the height, an upward finger move that scrolls to the
        // next page.
        float from = view.getHeight() * (forward ? 0.8f : 0.2f);
        float to = view.getHeight() * (forward ? 0.2f : 0.8f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Six events 20 ms apart, evenly spaced in y: for a height of 1000 forward, 800, 680,
            // 560, 440, 320, 200, i.e. 600 px in 100 ms, fast enough to fling one page.
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, from + (to - from) * i / 5, 0);
            view.dispatchTouchEvent(event);
            // Obtained events come from a shared pool and are returned to it once dispatched.
            event.recycle();
        }
    }

    private static void print(ActivityFunnyVideoPlayer activity) {
        View page = activity.mRecyclerView.getChildAt(0);
        if (page == null) {
            System.out.println("no page shown");
        } else {
            ImageView like = page.findViewById(R.id.ivLike);
            // Adapter position plus one gives a page count from 1.
            System.out.println("page " + (activity.mRecyclerView.getChildAdapterPosition(page) + 1) + " of "
                    + activity.arrayVideo.size() + " loaded"
                    + "\nuser:     " + ((TextView) page.findViewById(R.id.tvUserName)).getText()
                    + "\ntitle:    " + ((TextView) page.findViewById(R.id.tvTitle)).getText()
                    + "\nlikes:    " + ((TextView) page.findViewById(R.id.tvLike)).getText()
                    + (shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_fill_like ? " (liked)" : "")
                    + "\ncomments: " + ((TextView) page.findViewById(R.id.tvComment)).getText()
                    + "\nvideo:    " + (((VideoView) page.findViewById(R.id.video_view)).isPlaying() ? "playing" : "not playing")
                    + (page.findViewById(R.id.img_play).getAlpha() > 0 ? ", play icon shown" : ""));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(shownToast)) {
            System.out.println("toast:    " + toast);
        }
        shownToast = toast;
        // Taking the intent off the queue means each started activity is printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("sent:     " + started + " stream " + started.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
