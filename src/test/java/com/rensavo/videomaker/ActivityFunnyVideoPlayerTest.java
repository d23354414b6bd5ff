/*
 * Robolectric tests that drive ActivityFunnyVideoPlayer against a local FeedServer serving
 * stubs/feedserver, and check Comman.format's number shortening. They cover the page shown,
 * playback, likes, downloads, sharing and a feed that answers with nothing or fails. Most tests
 * call openFeed, which starts the server, may grant storage, builds the activity and runs the main
 * looper until it has a videoView. Later steps go through tap and swipe, which act on child 0 of
 * the RecyclerView and then run the looper so that posted work and network answers finish.
 * stopServers frees loopback port 80 after each test so the next test can bind it again.
 */
package com.rensavo.videomaker;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.rensavo.ly.videomaker.R;
import com.rensavo.videomaker.model.Comman;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityFunnyVideoPlayerTest {
    /**
     * Prefix of every feed URL the activity asks for; the page number, key and no/ follow it, as
     * the requests recorded in feedAnswersWithoutItems show.
     */
    private static final String FEED = "http://api.funnystatus.example/api/status/by/random/video/";
    private FeedServer feed;
    /**
     * Used only by feedAnswersWithoutItems; it binds the same loopback port 80 as FeedServer, so
     * no test has both running.
     */
    private HttpServer failingServer;
    private ActivityController<ActivityFunnyVideoPlayer> controller;
    private ActivityFunnyVideoPlayer activity;

    @After
    public void stopServers() {
        // Both fields stay null in tests that never started that server, and
        // shareOfAVideoThatCouldNotBeDownloadedSaysSo nulls feed after stopping it so it is not
        // stopped twice.
        if (feed != null) {
            feed.stop();
        }
        if (failingServer != null) {
            failingServer.stop(0);
        }
        // FileProvider keeps its roots in a static cache, and each test has another external storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the activity's start-up
        // work has been posted before the looper is run.
        controller = Robolectric.buildActivity(ActivityFunnyVideoPlayer.class).setup();
        activity = controller.get();
    }

    private void openFeed(boolean storageAllowed) throws Exception {
        // Loopback port 80 is the default port of the http FEED URL, so the activity's requests
        // reach this server.
        feed = new FeedServer(new File("stubs/feedserver"), 80);
        if (storageAllowed) {
            // Granted before the activity starts, so its start-up check and later downloads find
            // storage allowed; without it a download only asks for permission, as
            // downloadWithoutStoragePermissionAsksAndWritesNothing shows.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }
        start();
        // Polls for up to 10 s; if the time runs out it returns anyway, and the test's assertions
        // fail on the unloaded screen.
        StartApp.runLooper(() -> activity.videoView != null, 10000);
    }

    private View page() {
        // Pages fill the screen, so child 0 is the page on show; after a swipe settles it is the
        // new page, as the check of adapter position 1 in
        // swipePlaysTheNextVideoAndStopsTheOneThatLeft shows.
        return activity.mRecyclerView.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private int likeIcon() {
        // Tells which drawable resource the like icon was last set from, so tests can tell
        // ic_un_like from ic_fill_like.
        return shadowOf(((ImageView) page().findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) throws InterruptedException {
        page().findViewById(id).performClick();
        // The condition is never met, so the looper just runs for the full 300 ms and the click's
        // posted work can finish.
        StartApp.runLooper(() -> false, 300);
    }

    private void swipe() throws InterruptedException {
        StartApp.swipe(activity.mRecyclerView, true);
        // Waits up to 5 s for the fling and snap to end and for the load-more indicator to hide,
        // so a page load set off by this swipe has ended before the next step.
        StartApp.runLooper(() -> activity.mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && activity.loadMoreIndicator.getVisibility() != View.VISIBLE, 5000);
    }

    private String awaitToast() throws InterruptedException {
        // Returns null if no toast appears within 5 s, and the caller's assertEquals then fails.
        StartApp.runLooper(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent awaitSent() throws InterruptedException {
        // peek leaves the intent queued, and get then takes it off, so a later call sees only
        // intents started after it.
        StartApp.runLooper(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private File downloaded() {
        // The activity saves clip1.mp4 in a FunnyVideos folder on external storage, with
        // FunnyVideos put in front of the file name.
        return new File(Environment.getExternalStorageDirectory(), "FunnyVideos/FunnyVideosclip1.mp4");
    }

    @Test
    public void openFeedShowsTheFirstPageWithSavedLikes() throws Exception {
        // Saved and committed before the activity starts, so the first load already marks clip2,
        // item 1, as liked, while item 0 stays unliked.
        RuntimeEnvironment.getApplication().getSharedPreferences("Like", Context.MODE_PRIVATE).edit()
                .putString("MyFave", "[{\"video\":\"http://api.funnystatus.example/media/clip2.mp4\"}]").commit();
        openFeed(false);

        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps only the two flags under test, so other window flags set by the platform
        // don't change the result.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_banner_ad_container)).getChildCount());
        // Without storage granted, the activity asks for WRITE_EXTERNAL_STORAGE while starting.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // FeedServer serves three items a page, so 3 means only page 0 has been loaded.
        assertEquals(3, activity.arrayVideo.size());
        assertEquals("Sam", text(R.id.tvUserName));
        assertEquals("Cat meets cucumber - 2026-01-10", text(R.id.tvTitle));
        assertEquals("12.5K", text(R.id.tvLike));
        assertEquals("999", text(R.id.tvComment));
        assertEquals(R.drawable.ic_un_like, likeIcon());
        assertTrue(activity.arrayVideo.get(1).isLike());
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void swipePlaysTheNextVideoAndStopsTheOneThatLeft() throws Exception {
        openFeed(false);
        VideoView first = activity.videoView;
        swipe();

        // Adapter position 1 shows that one swipe moved exactly one page.
        assertEquals(1, activity.mRecyclerView.getChildAdapterPosition(page()));
        assertEquals("Rita", text(R.id.tvUserName));
        assertTrue(activity.videoView.isPlaying());
        // The VideoView of the page that left was stopped when that page was released.
        assertFalse(first.isPlaying());
    }

    @Test
    public void loadMoreAppendsPagesUntilAnEmptyOne() throws Exception {
        openFeed(false);
        for (int i = 0; i < 10; i++) {
            swipe();
        }

        // At three items a page, nine items means pages 0 to 2 came back full and the next one
        // came back empty. The swipes beyond the ninth item find no more pages to load.
        assertEquals(9, activity.arrayVideo.size());
        assertEquals("Raj", text(R.id.tvUserName));
        assertFalse(activity.hasMoreVideos);
        assertEquals(3, activity.pageIndex);
    }

    @Test
    public void tapPausesAndPlaysAndResumeFollowsAutoPlay() throws Exception {
        openFeed(false);
        // Taken before the taps because the same page view stays on screen, so its animation can
        // be checked later.
        View disc = page().findViewById(R.id.ivCricler);
        tap(R.id.root_view);
        assertFalse(activity.videoView.isPlaying());
        assertFalse(activity.autoPlay);
        assertEquals(1f, page().findViewById(R.id.img_play).getAlpha(), 0f);
        // With autoPlay cleared by the pausing tap, a pause and resume of the activity must not
        // restart the video.
        controller.pause().resume();
        assertFalse(activity.videoView.isPlaying());

        tap(R.id.img_play);
        assertTrue(activity.videoView.isPlaying());
        assertTrue(activity.autoPlay);
        assertEquals(0f, page().findViewById(R.id.img_play).getAlpha(), 0f);
        assertNotNull(disc.getAnimation());
        // Pauses the player behind the activity's back, so only the resume below can start it
        // again, which it does because autoPlay is now true.
        activity.videoView.pause();
        controller.pause().resume();
        assertTrue(activity.videoView.isPlaying());

        tap(R.id.img_play);
        assertFalse(activity.videoView.isPlaying());
        assertNull(disc.getAnimation());
    }

    @Test
    public void likeAndUnlikeKeepTheFavourites() throws Exception {
        openFeed(false);
        SharedPreferences prefs = activity.getSharedPreferences("Like", Context.MODE_PRIVATE);
        tap(R.id.ivLike);
        // MyFave holds the favourites as a JSON array of items; liking adds the shown item and
        // unliking removes it, leaving an empty array.
        assertTrue(prefs.getString("MyFave", "").contains("clip1.mp4"));
        assertEquals(R.drawable.ic_fill_like, likeIcon());

        tap(R.id.ivLike);
        assertEquals("[]", prefs.getString("MyFave", ""));
        assertEquals(R.drawable.ic_un_like, likeIcon());
    }

    @Test
    public void downloadSavesTheVideoOnce() throws Exception {
        openFeed(true);
        tap(R.id.ivDownload);

        // The text, double space included, must match the activity's toast exactly.
        assertEquals("Video  Downloaded", awaitToast());
        // The saved file must be byte for byte the clip the server serves, so a partial or
        // re-encoded write fails here.
        assertArrayEquals(Files.readAllBytes(new File("stubs/feedserver/media/clip1.mp4").toPath()),
                Files.readAllBytes(downloaded().toPath()));
        assertEquals(100, ((CircleProgress) activity.findViewById(R.id.donut_progress)).getProgress());
        // A second download of the same clip is refused with a toast.
        tap(R.id.ivDownload);
        assertEquals("This Video Already Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppGetsTheDownloadedVideoOrATellsItIsMissing() throws Exception {
        openFeed(true);
        tap(R.id.tvWhatUp);
        Intent sent = awaitSent();

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream is a FileProvider content URI: authority com.rensavo.ly.videomaker.provider,
        // root videos, then the saved file's name.
        assertEquals("content://com.rensavo.ly.videomaker.provider/videos/FunnyVideosclip1.mp4",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // From here Robolectric throws ActivityNotFoundException for intents no installed activity
        // resolves, as when WhatsApp is missing, so the next tap gets the activity's warning
        // toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(R.id.tvWhatUp);
        assertEquals("Please make sure the shared app is installed or not?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheVideoToAnyApp() throws Exception {
        openFeed(true);
        tap(R.id.ivShare);
        Intent sent = awaitSent();

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertTrue(downloaded().exists());
        assertEquals("content://com.rensavo.ly.videomaker.provider/videos/FunnyVideosclip1.mp4",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void feedAnswersWithoutItems() throws Exception {
        // The handler runs on the server's threads while the test thread reads the list, hence a
        // thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // A one-element array lets the handler lambda, which can only capture effectively final
        // variables, see a status the test changes later.
        int[] status = {200};
        failingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        failingServer.createContext("/", exchange -> {
            // The Host header rebuilds the full URL, so the check below also proves the request
            // was made to the feed's host name.
            asked.add("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        failingServer.start();

        start(); // an empty body is ignored
        StartApp.runLooper(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        // Half a second more with nothing to wait for, so any further request would reach asked
        // before it is checked.
        StartApp.runLooper(() -> false, 500);
        assertEquals(List.of(FEED + "0/API_KEY_PLACEHOLDER/no/"), asked);
        assertTrue(activity.arrayVideo.isEmpty());

        asked.clear();
        status[0] = 500; // a failure retries the next page, five requests in all
        start();
        // Counts failed answers; at 500 each one asks for the next page, pages 0 to 4.
        StartApp.runLooper(() -> activity.failureCount == 5, 10000);
        StartApp.runLooper(() -> false, 500);
        assertEquals(5, asked.size());
        assertEquals(FEED + "4/API_KEY_PLACEHOLDER/no/", asked.get(4));
        // The loading dialog must be closed even though no request succeeded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadWithoutStoragePermissionAsksAndWritesNothing() throws Exception {
        openFeed(false);
        tap(R.id.ivDownload);

        // The download asks for storage with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Not even the FunnyVideos folder is created before permission is given.
        assertFalse(downloaded().getParentFile().exists());
    }

    @Test
    public void downloadCutOffPartwayKeepsNoFile() throws Exception {
        openFeed(true);
        // Port 0 lets the system pick a free port, and only loopback is bound.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> { // answers each request with a part of the video, then the connection drops
                try {
                    while (true) {
                        Socket socket = dropping.accept();
                        // Reading the request line is enough to know a request came; the rest is
                        // ignored.
                        new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                        // Announces 100000 bytes but sends 1000, so the download cannot complete.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                        socket.getOutputStream().write(new byte[1000]);
                        Thread.sleep(300);
                        // Linger 0 makes close reset the connection instead of ending it cleanly,
                        // so the client sees an error partway.
                        socket.setSoLinger(true, 0);
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }).start();
            // Points item 0's video field at the dropping server, so the tap below downloads from
            // it.
            ReflectionHelpers.setField(activity.arrayVideo.get(0), "video", "http://localhost:" + dropping.getLocalPort() + "/clip1.mp4");
            tap(R.id.ivDownload);

            assertEquals("Not able to download", awaitToast());
            // A download cut off partway must leave no partial file behind.
            assertFalse(downloaded().exists());
        }
    }

    @Test
    public void shareOfAVideoThatCouldNotBeDownloadedSaysSo() throws Exception {
        openFeed(true);
        // With the feed server stopped, the clip cannot be fetched, so sharing finds nothing
        // downloaded.
        feed.stop();
        feed = null;
        tap(R.id.ivShare);

        assertEquals("Video Not yet Downloaded", awaitToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formatShortensThousandsMillionsAndBillions() {
        // 999 stays below the 999.95 limit, so no suffix; 1000 becomes 1.0 with K, and the pattern
        // 0.# drops the .0.
        assertEquals("999", Comman.format(999));
        assertEquals("1K", Comman.format(1000));
        // 1549 becomes 1.549, shown to one decimal as 1.5.
        assertEquals("1.5K", Comman.format(1549));
        // 999999 becomes 999.999, which is at least 999.95, so it is divided again to 0.999999 and
        // rounds to 1M instead of 1000K.
        assertEquals("1M", Comman.format(999_999));
        assertEquals("2.5M", Comman.format(2_500_000));
        // Three thousand millions needs a long; it is divided three times and stops at B, the last
        // suffix.
        assertEquals("3B", Comman.format(3_000_000_000L));
    }
}
