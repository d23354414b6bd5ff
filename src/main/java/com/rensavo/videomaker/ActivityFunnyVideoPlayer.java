/*
 * Plays a vertically paged feed of remote videos, one full-screen page at a time, and lets the
 * user like, save or share each one. onCreate attaches a ViewPagerLayoutManager and the inner
 * adapter to the RecyclerView, starts the first fetch, and adds an endless-scroll listener that
 * asks for further pages. Each fetched JSON item becomes a Videoitem. It is marked liked when its
 * video URL appears in a favourites list stored as JSON in SharedPreferences, and it is appended
 * to arrayVideo, which backs the adapter. Page callbacks start playback on the RecyclerView's
 * first child and stop it on the released child. Item buttons store the URL, a derived file name
 * and a share target in activity fields, then download_Video either hands an existing file to a
 * share intent or runs DownloadFileFromURL, whose onPostExecute makes the same hand-off.
 */
package com.rensavo.videomaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavo.ly.videomaker.R;
import com.rensavo.videomaker.model.Comman;
import com.rensavo.videomaker.model.EndlessRecyclerViewScrollListener;
import com.rensavo.videomaker.model.OnLoadMoreListener;
import com.rensavo.videomaker.model.Utils;
import com.rensavo.videomaker.model.Videoitem;
import com.bumptech.glide.Glide;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all feed, playback and download state in public fields, which page callbacks, the
 * adapter's click listeners and the download task read and write on the main thread.
 */
@SuppressLint("WrongConstant")
public class ActivityFunnyVideoPlayer extends AppCompatActivity {

    /**
     * Log tag for the page-listener callbacks.
     */
    public static final String TAG = "ViewPagerActivity";
    /**
     * Shown while a page's video is loading; hidden by the first info or prepared event from the
     * player.
     */
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * Shown while a follow-up page of videos is being fetched; every GetVideoMore outcome hides it
     * again.
     */
    public AVLoadingIndicatorView loadMoreIndicator;

    /**
     * Backing list for the adapter, in the order the server returned the items; the shown code
     * only appends to it, so adapter positions stay stable across loads.
     */
    public ArrayList<Videoitem> arrayVideo = new ArrayList<>();

    public RecyclerView mRecyclerView;
    public ViewPagerLayoutManager mLayoutManager;
    public EndlessRecyclerViewScrollListener scrollListener;
    /**
     * VideoView of the page most recently passed to playVideo; reassigned on every call and used
     * by onResume and the tap-to-pause toggles.
     */
    public VideoView videoView;
    /**
     * Becomes true on the pager's first layout or on a page selection; onResume resumes playback
     * only after that, because videoView and playIcon are null until playVideo has run.
     */
    public boolean initialized = false;
    public MyAdapter mAdapter;


    /**
     * Consecutive failures of the initial fetch; reset when a response is parsed.
     */
    public int failureCount = 0;
    /**
     * Video URL of the item whose button was tapped last; download_Video downloads from it.
     */
    public String videoUrl = "";
    public String pendingUrl = "";
    /**
     * Last path segment of videoUrl without its extension; it forms the local file name
     * <app_name><fileName>.mp4.
     */
    public String fileName = "";
    public CircleProgress downloadProgress;
    /**
     * "Wp" sends the finished file to one app package, "Sp" sends it to any app that accepts a
     * share, and any other value, including this initial one, only saves the file.
     */
    public String shareTarget = "share";

    /**
     * Embedded in the request URL; advanced by every onLoadMore callback and by every retried
     * initial fetch.
     */
    public int pageIndex = 0;

    /**
     * Set to false when a response holds an empty array; onLoadMore then stops fetching.
     */
    public boolean hasMoreVideos = true;
    public ImageView playIcon;
    /**
     * Cleared when the user pauses by tapping and set again on resume; onResume restarts playback
     * only while it is true.
     */
    public boolean autoPlay = true;
    /**
     * Position the feed is scrolled to right after the adapter is attached.
     */
    public int initialPosition = 0;

    /**
     * Shows the loading spinner and registers the pager callbacks that start and stop playback as
     * pages change. It must run after mLayoutManager has been created.
     */
    private void initListener() {
        loadingIndicator.setVisibility(View.VISIBLE);

        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // The first layout has finished, so child 0 exists and can be played.
                initialized = true;
                Log.e(TAG, "onInitComplete");
                playVideo(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);
               // The released page is found by child index, not adapter position: index 0 when
               // paging forward and index 1 when paging backward, following the order of the two
               // children attached during a swipe.
               int index;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);
            }

            @Override
            public void onPageSelected(int position, boolean bottom) {
                // Each newly selected page shows the spinner again until its player reports info
                // or prepared.
                loadingIndicator.setVisibility(View.VISIBLE);
                initialized = true;
                Log.e(TAG, "选中位置:" + position + "  是否是滑动到底部:" + bottom);
                playIcon.animate().alpha(0).start();
                // playVideo always reads child 0 of the RecyclerView, the page the pager has
                // settled on.
                playVideo(0);

            }
        });
    }

    /**
     * Binds the views shared by the fetch and playback code; it must run before GetVideo and
     * initListener, which touch these indicators.
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.recycler);
        loadingIndicator = findViewById(R.id.avi);
        loadMoreIndicator = findViewById(R.id.aviLoadMOre);
        downloadProgress = findViewById(R.id.donut_progress);
    }

    /**
     * Runs the initial feed request behind a cancelable loading dialog. A failure moves to the
     * next page index and retries, and a successful array is merged into arrayVideo with like
     * flags taken from the stored favourites.
     */
    public void GetVideo() {

        // Only a hint to the runtime to collect garbage before the request starts.
        System.gc();

        final Dialog dialog = new Dialog(ActivityFunnyVideoPlayer.this);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(true);
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Opaque value sent as the "oklol" form field; GetVideoMore sends the same value.
        String result = "U0VkTFFWaENTa1kyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09U0VkTFFWaENTazFK";
        params.put("oklol", result);
        // The current pageIndex forms a path segment of the request URL.
        client.post("http://api.funnystatus.example/api/status/by/random/video/" + pageIndex + "/API_KEY_PLACEHOLDER/no/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("response","no");
                dialog.dismiss();
                // The pre-increment means failures 1 to 4 each trigger a retry at the next page
                // index and the fifth stops, so one run of consecutive failures makes at most five
                // requests.
                if (++failureCount < 5) {
                    pageIndex++;
                    GetVideo();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response",responseString);
                dialog.dismiss();
                // An empty body dismisses the dialog and returns without resetting failureCount or
                // touching the list.
                if (responseString == null || responseString.equals("")) {
                    return;
                }
                try {
                    failureCount = 0;
                    // The body must be a top-level JSON array; anything else throws here, the
                    // outer catch logs it, and the list stays unchanged.
                    JSONArray array = new JSONArray(responseString);
                    loadMoreIndicator.setVisibility(View.GONE);
                    if (array.length() > 0) {
                        hasMoreVideos = true;
                        try {
                            // Favourites live under the key "MyFave" in the "Like" preferences as
                            // a Gson-serialized list of Videoitem; when nothing is stored, parsing
                            // yields null and an empty list is used instead.
                            SharedPreferences pref = getSharedPreferences("Like", MODE_PRIVATE);
                            Gson gson = new Gson();
                            String json = pref.getString("MyFave", "");
                            ArrayList<Videoitem> favorites = gson.fromJson(json,
                                    new TypeToken<List<Videoitem>>() {
                                    }.getType());

                            if (favorites == null) {
                                favorites = new ArrayList<Videoitem>();
                            }


                            // Each item is marked liked when any favourite has the same video URL,
                            // compared case-insensitively; for example, stored ".../Clip.MP4"
                            // matches incoming ".../clip.mp4". The check scans the whole
                            // favourites list once per item.
                            for (int i = 0 ; i< array.length();i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Videoitem item = new Gson().fromJson(obj.toString(), Videoitem.class);
                                boolean status = false;
                                for (int fv = 0; fv < favorites.size(); fv++) {
                                    if (favorites.get(fv).getVideo().equalsIgnoreCase(item.getVideo())) {
                                        status = true;
                                    }
                                }

                                if (status) {
                                    item.setLike(true);
                                } else {
                                    item.setLike(false);
                                }
                                arrayVideo.add(item);


                            }


                            // Notifies the adapter of a full data change so the appended pages
                            // become scrollable, then clears its isLoading flag.
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setLoaded();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty array means there are no further pages; onLoadMore stops
                        // requesting while this stays false.
                        hasMoreVideos = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Fetches the next page for the endless-scroll listener without a dialog or retries.
     * JsonHttpResponseHandler parses the body and calls the JSONArray or JSONObject overload of
     * onSuccess according to the top-level JSON type.
     */
    public void GetVideoMore() {

        loadMoreIndicator.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String result = "U0VkTFFWaENTa1kyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09U0VkTFFWaENTazFK";
        params.put("oklol", result);
        client.post("http://api.funnystatus.example/api/status/by/random/video/" + pageIndex + "/API_KEY_PLACEHOLDER/no/", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadMoreIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                loadMoreIndicator.setVisibility(View.GONE);
                if (array.length() > 0) {
                    // Any non-empty page keeps loading enabled.
                    hasMoreVideos = true;


                    try {
                        SharedPreferences pref = getSharedPreferences("Like", MODE_PRIVATE);
                        Gson gson = new Gson();
                        String json = pref.getString("MyFave", "");
                        ArrayList<Videoitem> favorites = gson.fromJson(json,
                                new TypeToken<List<Videoitem>>() {
                                }.getType());

                        if (favorites == null) {
                            favorites = new ArrayList<Videoitem>();
                        }


                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Videoitem item = new Gson().fromJson(obj.toString(), Videoitem.class);
                            boolean status = false;
                            for (int fv = 0; fv < favorites.size(); fv++) {
                                if (favorites.get(fv).getVideo().equalsIgnoreCase(item.getVideo())) {
                                    status = true;
                                }
                            }

                            if (status) {
                                item.setLike(true);
                            } else {
                                item.setLike(false);
                            }
                            arrayVideo.add(item);
                        }

                        mAdapter.notifyDataSetChanged();

                        mAdapter.setLoaded();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty page disables further loads.
                    hasMoreVideos = false;
                }

            }

            // Each failure overload only hides the indicator; pageIndex was already advanced by
            // onLoadMore, so the next scroll requests the following page.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadMoreIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadMoreIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadMoreIndicator.setVisibility(View.GONE);
            }
        });

    }

    /**
     * On API 23 and above, returns whether write storage access is granted and asks for it with
     * request code 1 when it is not; below API 23, storage permissions are granted at install, so
     * it returns true. A false result does not wait for the user's answer, so the caller must be
     * invoked again after the grant.
     */
    public boolean check_write_Permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Request code for the combined read and write storage request.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Makes sure storage access has been requested, then either acts on an already saved copy of
     * the tapped video or starts DownloadFileFromURL. The path is <external
     * storage>/<app_name>/<app_name><fileName>.mp4; for example, app_name "VM" and fileName
     * "clip_01" give .../VM/VMclip_01.mp4. With an existing file, "Wp" goes to set_Status_All,
     * "Sp" goes to share_all, and any other target only shows a toast.
     */
    public void download_Video() {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Asks for read and write access when beatAdGoogle.hasPermissions reports either one
        // missing; the request is asynchronous, so the check below can still see access as
        // missing.
        if (!beatAdGoogle.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }

        if (check_write_Permission()) {
            File myDir = new File(Environment.getExternalStorageDirectory().toString()
                    + "/" + getString(R.string.app_name));

            String path = myDir + "/" + getString(R.string.app_name) + fileName + ".mp4";
            File file = new File(path);
            if (file.exists()) {
                Uri uri = Uri.parse(Utils.html_decode(videoUrl).toString());

                if (shareTarget.equalsIgnoreCase("Wp")) {
                    set_Status_All("com.whatsapp");
                } else if (shareTarget.equalsIgnoreCase("Sp")) {
                    share_all();
                } else {
                    Toast.makeText(this, "This Video Already Downloaded", Toast.LENGTH_SHORT).show();

                }
            } else {
                try {
                    // The task copies fileName and shareTarget when it is constructed, so later
                    // taps that change these fields do not redirect a download already running.
                    new DownloadFileFromURL().execute(videoUrl);
                } catch (Exception e) {
                    Toast.makeText(this, "Not able to download", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sets up the full-screen pager. The window flags are applied before setContentView. initView
     * runs before GetVideo, whose callback is delivered later on the main thread after onCreate
     * returns, so mAdapter is already set when the response is merged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and keeps the screen on while videos play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_funny_videoplay);

        LinearLayout nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        // Adds the banner view returned by beatAdGoogle to the layout's banner container.
        nativeAdContainer.addView(beatAdGoogle.getInstance().showBanner(this));
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (!beatAdGoogle.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }

        initView();

        GetVideo();

        mLayoutManager = new ViewPagerLayoutManager(this, ViewPagerLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.scrollToPosition(initialPosition);

        // onLoadMore advances pageIndex on every call, even when hasMoreVideos is false, and
        // fetches only while more videos are expected.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {


            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.e("LoadData","yes");
                pageIndex = pageIndex + 1;
                if (hasMoreVideos) {
                    loadMoreIndicator.setVisibility(View.VISIBLE);

                    GetVideoMore();
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);

        // Registered last, after the layout manager and adapter exist, so the first layout reports
        // through onInitComplete.
        initListener();

    }

    /**
     * Returning to the screen restarts the current page only after the first page has played and
     * only when the user had not paused it by tapping.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initialized) {
            playIcon.animate().alpha(0).start();
            if (autoPlay)
                videoView.start();
        }
    }

    /**
     * Counts playVideo calls and wraps back to 0 when it reaches 15.
     */
    public int playCount = 0;

    /**
     * Starts playback on child 0 of the RecyclerView and wires that page's views. Its listeners
     * replace the ones set by earlier calls on the same view and share the activity's videoView,
     * playIcon and autoPlay fields.
     */
    public void playVideo(int position) {
        playCount++;
        View childAt = mRecyclerView.getChildAt(0);
        videoView = childAt.findViewById(R.id.video_view);
        playIcon = childAt.findViewById(R.id.img_play);
        final ImageView thumbnail = childAt.findViewById(R.id.img_thumb);
        final ImageView rotatingCircle = childAt.findViewById(R.id.ivCricler);
        RelativeLayout rootView = childAt.findViewById(R.id.root_view);

        // A one-element array lets the anonymous info listener store the MediaPlayer, because
        // locals captured by inner classes must be effectively final.
        final MediaPlayer[] mediaPlayerHolder = new MediaPlayer[1];

        if (playCount == 4) {
            videoView.start();
        } else if (playCount == 13) {
            videoView.start();
        } else {
            if (playCount == 15) {
                playCount = 0;
            }
            videoView.start();
        }

        // The first info event hides the spinner, makes the video loop, and fades the thumbnail
        // out over 200 ms to reveal the video surface. Returning false leaves the event unhandled
        // for other handlers.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                loadingIndicator.setVisibility(View.GONE);
                mediaPlayerHolder[0] = mp;
                mp.setLooping(true);
                thumbnail.animate().alpha(0).setDuration(200).start();
                return false;
            }
        });

        // Once the player is prepared, the spinner is hidden and the uploader image starts its
        // rotate animation.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingIndicator.setVisibility(View.GONE);

                rotatingCircle.startAnimation(AnimationUtils.loadAnimation(ActivityFunnyVideoPlayer.this, R.anim.rotate));
            }
        });

        // Tapping the page toggles playback: pausing shows the play icon, stops the rotation and
        // clears autoPlay, and resuming does the reverse.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playIcon.animate().alpha(1).start();
                    videoView.pause();
                    rotatingCircle.clearAnimation();
                    autoPlay = false;
                } else {
                    playIcon.animate().alpha(0).start();
                    videoView.start();
                    rotatingCircle.startAnimation(AnimationUtils.loadAnimation(ActivityFunnyVideoPlayer.this, R.anim.rotate));
                    autoPlay = true;
                }
            }
        });
        // The play icon toggles playback the same way the page tap does.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playIcon.animate().alpha(1).start();
                    videoView.pause();
                    rotatingCircle.clearAnimation();
                    autoPlay = false;
                } else {
                    playIcon.animate().alpha(0).start();
                    videoView.start();
                    rotatingCircle.startAnimation(AnimationUtils.loadAnimation(ActivityFunnyVideoPlayer.this, R.anim.rotate));
                    autoPlay = true;
                }
            }
        });
        // When playback is already running at this point, the spinner is hidden without waiting
        // for a listener.
        if (videoView.isPlaying()) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Stops playback on the child at the given index, restores the thumbnail's opacity so it
     * covers the surface the next time the page is shown, and keeps the play icon hidden.
     */
    public void releaseVideo(int index) {
        View itemView = mRecyclerView.getChildAt(index);
        final VideoView videoView = itemView.findViewById(R.id.video_view);
        ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
        ImageView play = itemView.findViewById(R.id.img_play);
        videoView.stopPlayback();
        imgThumb.animate().alpha(1).start();
        play.animate().alpha(0).start();
    }

    /**
     * Binds arrayVideo entries to full-screen pages and attaches the like, share, status and
     * download actions for each position.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public OnLoadMoreListener onLoadMoreListener;
        public boolean isLoading = false;
        public int visibleThreshold = 5;
        public int lastVisibleItem, totalItemCount;

        public MyAdapter(RecyclerView recyclerView) {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false));
        }

        /**
         * Loads the thumbnail and uploader image with Glide, sets the video URI, and shows the
         * like state and counts for the item at this position.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Glide.with(ActivityFunnyVideoPlayer.this).load(arrayVideo.get(position).getImage()).into(holder.thumbnail);
            Glide.with(ActivityFunnyVideoPlayer.this).load(arrayVideo.get(position).getUserimage()).into(holder.rotatingCircle);
            holder.videoView.setVideoURI(Uri.parse(arrayVideo.get(position).getVideo()));

            if (arrayVideo.get(position).isLike()) {
                holder.likeButton.setImageResource(R.drawable.ic_fill_like);
            } else {
                holder.likeButton.setImageResource(R.drawable.ic_un_like);
            }

            holder.userNameText.setText(arrayVideo.get(position).getUser());

            // The like and "haha" counts arrive as strings and must be decimal integers; any other
            // text makes Long.parseLong throw NumberFormatException during binding.
            holder.likeCountText.setText(Comman.format(Long.parseLong(arrayVideo.get(position).getLike())));
            holder.commentCountText.setText(Comman.format(Long.parseLong(arrayVideo.get(position).getHaha())));
            holder.titleText.setText(arrayVideo.get(position).getTitle() + " - " + arrayVideo.get(position).getCreated());
            // Selecting the title is what starts marquee scrolling when its TextView uses marquee
            // ellipsizing.
            holder.titleText.setSelected(true);


            holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local name is the URL's last path segment cut at its first dot; for
                    // example, ".../media/clip_01.mp4" gives "clip_01". A segment with no dot
                    // makes indexOf return -1, and substring then throws.
                    videoUrl = arrayVideo.get(position).getVideo();
                    fileName = arrayVideo.get(position).getName();
                    String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                    String res = filename.substring(0, filename.indexOf("."));
                    Log.e("res", res);
                    fileName = res;
                    // "Wp" routes the saved file to set_Status_All.
                    shareTarget = "Wp";
                    download_Video();
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoUrl = arrayVideo.get(position).getVideo();
                    fileName = arrayVideo.get(position).getName();
                    String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                    String res = filename.substring(0, filename.indexOf("."));
                    Log.e("res", res);
                    fileName = res;
                    // "Sp" routes the saved file to the generic share in share_all.
                    shareTarget = "Sp";
                    download_Video();
                }
            });

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoUrl = arrayVideo.get(position).getVideo();
                    fileName = arrayVideo.get(position).getName();
                    String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                    String res = filename.substring(0, filename.indexOf("."));
                    Log.e("res", res);
                    fileName = res;
                    // An empty target means save only, which ends in a toast.
                    shareTarget = "";
                    download_Video();
                }
            });

            // Toggles the item's favourite state. The stored list is re-read on each tap; the
            // first entry with the same URL, compared case-insensitively, is removed and the item
            // unliked. When there is no match, the item is appended as liked, and the whole list
            // is written back.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    SharedPreferences appSharedPrefs = getSharedPreferences("Like", MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = appSharedPrefs.getString("MyFave", "");
                    ArrayList<Videoitem> favorites = gson.fromJson(json,
                            new TypeToken<List<Videoitem>>() {
                            }.getType());

                    if (favorites == null) {
                        favorites = new ArrayList<Videoitem>();
                    }

                    boolean status = false;
                    for (int i = 0; i < favorites.size(); i++) {
                        if (favorites.get(i).getVideo().equalsIgnoreCase(arrayVideo.get(position).getVideo())) {
                            status = true;
                            favorites.remove(i);
                            arrayVideo.get(position).setLike(false);
                            holder.likeButton.setImageResource(R.drawable.ic_un_like);
                            // The break keeps status true once a match has been removed; without
                            // it, later non-matching entries would reset it and the item would be
                            // added back.
                            break;
                        } else {
                            status = false;
                        }
                    }

                    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

                    if (!status) {
                        // The appended item is the same object held in arrayVideo; the JSON
                        // written below is a snapshot taken at this moment.
                        Videoitem item = arrayVideo.get(position);
                        item.setLike(true);
                        favorites.add(item);
                        arrayVideo.get(position).setLike(true);
                        holder.likeButton.setImageResource(R.drawable.ic_fill_like);
                    }

                    String json2 = gson.toJson(favorites);

                    prefsEditor.putString("MyFave", json2);

                    // commit writes synchronously on the main thread, so the next tap re-reads the
                    // updated list.
                    prefsEditor.commit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows arrayVideo, so pages appear once the fetch code calls
            // notifyDataSetChanged.
            return arrayVideo.size();
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        /**
         * Called after each merged page to mark the adapter as no longer loading.
         */
        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Holds the item views looked up once per inflated page; playVideo and releaseVideo look
         * up the same ids on the RecyclerView's children directly.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, playButton, rotatingCircle, whatsAppButton, shareButton, downloadButton, likeButton;
            public RelativeLayout rootView;
            public VideoView videoView;
            public TextView userNameText, likeCountText, commentCountText, titleText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(R.id.video_view);
                playButton = itemView.findViewById(R.id.img_play);
                rootView = itemView.findViewById(R.id.root_view);
                rotatingCircle = itemView.findViewById(R.id.ivCricler);
                whatsAppButton = itemView.findViewById(R.id.tvWhatUp);
                shareButton = itemView.findViewById(R.id.ivShare);
                downloadButton = itemView.findViewById(R.id.ivDownload);
                likeButton = itemView.findViewById(R.id.ivLike);

                userNameText = itemView.findViewById(R.id.tvUserName);
                titleText = itemView.findViewById(R.id.tvTitle);
                likeCountText = itemView.findViewById(R.id.tvLike);
                commentCountText = itemView.findViewById(R.id.tvComment);


            }
        }
    }


    /**
     * Downloads one video to <external storage>/<app_name>/<app_name><name>.mp4 and then saves or
     * shares it. name and target are copied from the activity when the task is constructed, not
     * when it runs.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        public File outputFile;
        public final String name = fileName;
        public final String target = shareTarget;

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the download and shows the progress ring.
            super.onPreExecute();
            downloadProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        public String doInBackground(String... f_url) {
            // Runs off the main thread. It opens a connection to read the content length, creates
            // the folder, then streams the URL again in 1 KB chunks into the file and publishes
            // the cumulative percentage.
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.setRequestProperty("Accept", "application/xml,text/xml,application/xhtml+xml");
                conection.connect();
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                try {
                    // mkdirs returns false rather than throwing when the folder already exists, so
                    // only unexpected exceptions reach the toast.
                    folder.mkdirs();
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                String filepath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name);
                File file = new File(filepath, getString(R.string.app_name) + name + ".mp4");
                outputFile = file;
                // Output stream
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example, 250,000 of 500,000 bytes publishes "50".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                // a partial file is no downloaded video
                if (outputFile != null) outputFile.delete();
                // A null outputFile tells onPostExecute that the download failed.
                outputFile = null;
            }

            // The outcome is passed through outputFile, not through the return value.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            int percent = Integer.parseInt(progress[0]);
            // Values above 100, possible when the reported length is smaller than the bytes
            // actually read, leave the ring unchanged.
            if (percent <= 100) {
                downloadProgress.setProgress(percent);
            }
        }

        /**
         * After completing background task
         **/
        @Override
        public void onPostExecute(String file_url) {
            // Runs on the main thread. It restores fileName from the captured name so that
            // set_Status_All and share_all, which read that field, build this download's path.
            // With a share target, a failed download reaches those methods, which find no file and
            // show their own toast.
            downloadProgress.setVisibility(View.GONE);
            fileName = name;

            if (target.equalsIgnoreCase("Wp")) {
                set_Status_All("com.whatsapp");
            } else if (target.equalsIgnoreCase("Sp")) {
                share_all();
            } else if (outputFile == null) {
                Toast.makeText(ActivityFunnyVideoPlayer.this, "Not able to download", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActivityFunnyVideoPlayer.this, "Video  Downloaded", Toast.LENGTH_SHORT).show();

            }


        }

    }

    /**
     * Sends the saved video and a promotional text to the single app package given. It builds the
     * same path as download_Video, adding ".mp4" only when the path lacks it, and shows a toast
     * when the file is missing or the target app cannot be started.
     */
    public void set_Status_All(String targetPackage) {
        String shareBody = "Download and Share Unlimited hot and funny Video from this url: https://play.google.com/store/apps/details?id=" + getPackageName();
        String filepath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + getString(R.string.app_name) + fileName;
        if (!filepath.contains(".mp4")) {
            filepath += ".mp4";
        }
        File file = new File(filepath);
        if (file.exists()) {
            Uri uri;
            try {
                // Above Lollipop, that is API 22 and up, the file is exposed through the
                // FileProvider with authority <package name>.provider; when getUriForFile throws,
                // for example for a path outside the provider's configured roots, a plain file Uri
                // is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                    uri = FileProvider.getUriForFile(ActivityFunnyVideoPlayer.this, getPackageName() + ".provider", file);
                else
                    uri = Uri.fromFile(file);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
                e.printStackTrace();
            }

            Intent Videointent = new Intent();

            Videointent.setAction(Intent.ACTION_SEND);
            // setPackage limits delivery to that one app, so no chooser is shown and startActivity
            // throws when the app is not installed.
            Videointent.setPackage(targetPackage);
            Videointent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Videointent.putExtra(Intent.EXTRA_STREAM, uri);
            Videointent.setType("video/*");
            // Grants the receiving app read access to the content Uri for this intent only.
            Videointent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Videointent);
            } catch (Exception e) {
                Toast.makeText(ActivityFunnyVideoPlayer.this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            Toast.makeText(ActivityFunnyVideoPlayer.this, "Video Not Yet Downloaded", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Shares the saved video with whatever app the system resolves for a video ACTION_SEND, using
     * the same path rules and Uri fallback as set_Status_All. A missing file shows a toast, and a
     * missing handler is ignored without a message.
     */
    public void share_all() {

        String shareBody = "Download and Share Unlimited Funny Video Status from this url: https://play.google.com/store/apps/details?id=" + getPackageName();
        String filepath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/"
                + getString(R.string.app_name) + fileName;
        if (!filepath.contains(".mp4")) {
            filepath += ".mp4";
        }
        File file = new File(filepath);
        if (file.exists()) {
            Uri uri;
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                    uri = FileProvider.getUriForFile(ActivityFunnyVideoPlayer.this, getPackageName() + ".provider", file);
                else
                    uri = Uri.fromFile(file);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
                e.printStackTrace();
            }
            Intent Videointent = new Intent();
            Videointent.setAction(Intent.ACTION_SEND);
            // Underscores in the file name become spaces in the shared text; for example,
            // "funny_cat_01" reads "funny cat 01", followed by a blank line and the promotional
            // text.
            Videointent.putExtra(Intent.EXTRA_TEXT, fileName.replace("_", " ") + "\n\n" + shareBody);
            Videointent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Videointent.putExtra(Intent.EXTRA_STREAM, uri);

            Videointent.setType("video/*");
            Videointent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Videointent);
            } catch (ActivityNotFoundException ex) {

            }
        } else {
            Toast.makeText(ActivityFunnyVideoPlayer.this, "Video Not yet Downloaded", Toast.LENGTH_LONG).show();
        }
    }
}
