/*
 * Plays a chosen TV channel full screen, either through an ExoPlayer HLS player or, for channels
 * whose site is the Dailymotion one, through the Dailymotion web player view. The channel ID comes
 * from the intent and is looked up in DbHelper. startStreaming runs LiveStreamParse in the
 * background to turn the stored address into a live stream URL, and its onPostExecute rebuilds the
 * data source factory, sets contentUri and calls initializePlayer. currentChannelID,
 * previousChannelID and site are shared state: the previous, next and list-click handlers change
 * them, call releasePlayer and leave the restart to InterstitialUtil. When playback fails,
 * onPlayerError moves on through nextPossibleChannel, and the media bar and channel list hide
 * themselves on three-second Handler timers.
 */
package com.dradara.televizyonrehberi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.KeyValueParams;
import com.dradara.televizyonrehberi.lazyadapter.LvStreamAdapter;
import com.dradara.televizyonrehberi.parser.CanliTvLiveParser;
import com.dradara.televizyonrehberi.parser.LiveStreamParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.InterstitialUtil;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.PlayerHeadersSetterKt;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;
import com.dradara.televizyonrehberi.utils.StreamSiteConnector;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jsoup.nodes.Document;

/**
 * An activity that plays media using {@link SimpleExoPlayer}.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, Player.EventListener,
        PlaybackPreparer, PlayerControlView.VisibilityListener, View.OnTouchListener {

    /**
     * Intent extra keys read by initializePlayer to set up DRM and the decoder preference. When
     * DRM_SCHEME_UUID_EXTRA is absent, no DRM session manager is built.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String DRM_MULTI_SESSION_EXTRA = "drm_multi_session";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * Selects the track selection factory. A missing value or "default" gives adaptive selection
     * and "random" gives random selection. Any other value makes initializePlayer show a toast and
     * finish the activity.
     */
    public static final String ABR_ALGORITHM_EXTRA = "abr_algorithm";
    public static final String ABR_ALGORITHM_DEFAULT = "default";
    public static final String ABR_ALGORITHM_RANDOM = "random";

    private static final String TAG = "PlayerActivity";
    /**
     * One meter shared by the whole class, so every data source factory built with it feeds and
     * reads the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private static final CookieManager defaultCookieManager;

    static {
        // Both managers accept cookies only from the server that set them. onCreate installs
        // DEFAULT_COOKIE_MANAGER and later defaultCookieManager as the process-wide CookieHandler,
        // so the second one is the default once onCreate ends.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private ProgressDialog pd;
    /**
     * The channel shown before the last switch. nextPossibleChannel compares it with
     * currentChannelID to keep moving in the same direction after a failure.
     */
    private int previousChannelID;
    /**
     * ID of the channel being played, or -1 when the intent carries none. The DbHelper lookups
     * here use it and call methods on the result without a null check.
     */
    private int currentChannelID;
    /**
     * Created once in onCreate and reused by every channel switch.
     */
    private InterstitialUtil interstitialUtil;

    private PlayerWebView playerWebView;
    /**
     * Video ID the web player was last asked to load, taken from the channel's stream URL.
     */
    private String dailymotionKey;

    /**
     * Site string of the current channel, compared against the site_dailymotion and site_m3u8
     * resources to choose the player and the header set. It is changed together with
     * currentChannelID on every switch.
     */
    private String site;
    private PlayerView playerView;
    /**
     * Factory used by buildMediaSource. It captures the channel and doc at build time, so
     * onPostExecute rebuilds it after doc changes.
     */
    private DataSource.Factory dataSourceFactory;

    private SimpleExoPlayer player;
    private FrameworkMediaDrm mediaDrm;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Playback state saved by releasePlayer and applied when a new player is built: whether to
     * start playing, which timeline window, and the position, or C.TIME_UNSET when that window
     * could not be seeked.
     */
    private boolean shouldAutoPlay;
    private int playerWindow;
    private long playerPosition;

    /**
     * Message 0 hides the channel list. showStreamList posts it 3000 ms ahead, and the list's
     * scroll listener cancels or reposts it.
     */
    private Handler streamListHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideStreamList();
            }
        }
    };

    /**
     * Message 0 slides the media bar out. showMediaController removes any pending message and
     * posts a new one 3000 ms ahead, so the bar hides three seconds after the last touch: touches
     * at 0 s and 2 s hide it at 5 s.
     */
    private Handler mediaControllerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideMediaController();
            }
        }
    };

    /**
     * Stream URI from the last successful LiveStreamParse. initializePlayer prepares a media
     * source only when it is non-null.
     */
    private Uri contentUri;
    /**
     * Reusable window object that releasePlayer fills to check whether the current window is
     * seekable.
     */
    private Timeline.Window window;

    // Activity lifecycle

    public static Intent newIntent(Activity activity, int channelID) {
        // Returns null when Utilities.isUserAbroad is true, so callers must check the result
        // before starting the activity. Otherwise the intent carries the channel ID under
        // "channelID", which onCreate and nextPossibleChannel read back.
        if (!Utilities.isUserAbroad(activity)) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("channelID", channelID);
            return intent;
        }
        return null;
    }

    /**
     * Builds the first data source factory while doc is still null, then reads the channel's site
     * to decide which of the two player views gets focus. Playback is not started here; onStart,
     * onResume and startStreaming do that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        currentChannelID = intent.getIntExtra("channelID", -1);

        shouldAutoPlay = true;
        dataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        window = new Timeline.Window();

        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.player_activity);

        View root = findViewById(R.id.root);
        // Touches on the root and on both player views all reach onTouch, which shows the media
        // bar.
        root.setOnTouchListener(this);

        DbHelper helper = DbHelper.getInstance(getApplicationContext());
        Channel channel = helper.findChannelByID(currentChannelID);
        // The site read here only picks the focused view. initializePlayer reads site again to
        // choose which view to show.
        site = channel.getSite();

        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        playerView = findViewById(R.id.player_view);
        playerWebView = findViewById(R.id.dm_player_web_view);
        // The built-in ExoPlayer controller is turned off, and the custom llMediaController bar is
        // used instead.
        playerView.setUseController(false);
        playerView.setControllerVisibilityListener(this);
        playerView.setOnTouchListener(this);
        playerWebView.setOnTouchListener(this);
        playerWebView.showControls(false);

        // Default parameters, applied to each new DefaultTrackSelector built in initializePlayer.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        if (site.equals(getString(R.string.site_dailymotion)))
            playerWebView.requestFocus();
        else
            playerView.requestFocus();

        //Live streams list in right side of the screen
        fillLvStream();

        interstitialUtil = new InterstitialUtil(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The old player is released before the new intent takes effect, and the saved position is
        // not reused. The channel and its site come from the new intent, as in onCreate.
        releasePlayer();
        isTimelineStatic = false;
        setIntent(intent);
        currentChannelID = intent.getIntExtra("channelID", -1);
        site = DbHelper.getInstance(getApplicationContext()).findChannelByID(currentChannelID).getSite();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player lives from onStart to onStop, because the activity can
        // stay visible while paused in multi-window mode. Below that, onResume and onPause manage
        // it.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // For non-Dailymotion channels every resume starts a fresh LiveStreamParse, so the stream
        // URL is resolved again after returning to the activity. initializePlayer is called here
        // only when onStart has not already built a player.
        if (!site.equals(getString(R.string.site_dailymotion))) {
            if ((Util.SDK_INT <= 23 || player == null)) {
                initializePlayer();
            }
            startStreaming();
        } else if (Util.SDK_INT <= 23)
            // At 23 and below onStart does not load the web player, so it is loaded here.
            initializePlayer();
        else
            playerWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Below API 24 the ExoPlayer is released here, pairing with the build in onResume. The
        // Dailymotion view is only paused.
        if (!site.equals(getString(R.string.site_dailymotion))) {
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            }
        } else
            playerWebView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart on API 24 and above. releasePlayer saves the play state and position
        // before releasing.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Reached after maybeRequestPermission or Util.maybeRequestReadExternalStoragePermission
        // has asked for storage access. A grant retries initializePlayer with the same contentUri;
        // a refusal shows a toast and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            Utilities.makeToast(getString(R.string.storage_permission_denied), this);
            finish();
        }
    }

    // Internal methods

    private void initializePlayer() {
        // Starts playback for the current site. For Dailymotion it shows the web view and loads
        // the channel's video ID. Otherwise it builds a SimpleExoPlayer if none exists and, when
        // contentUri is set, prepares an HLS source for it. Calling it again while a player exists
        // only prepares the source again.
        Intent intent = getIntent();

        if (site.equals(getString(R.string.site_dailymotion))) {
            playerView.setVisibility(View.GONE);
            playerWebView.setVisibility(View.VISIBLE);

            DbHelper helper = DbHelper.getInstance(getApplicationContext());
            Channel channel = helper.findChannelByID(currentChannelID);
            // For Dailymotion channels the stored stream URL is the video ID handed to the web
            // player.
            dailymotionKey = channel.getStreamUrl();

            Map<String, String> map = new HashMap<>();

            // If the web view already holds the same video ID, it is only resumed and the video is
            // not reloaded. An empty cached ID or a different one loads the video with an empty
            // parameter map.
            String cachedKey = playerWebView.getVideoId();

            if (!TextUtils.isEmpty(cachedKey)) {
                if (dailymotionKey.equals(cachedKey))
                    playerWebView.onResume();
                else
                    playerWebView.load(dailymotionKey, map);
            } else
                playerWebView.load(dailymotionKey, map);
        } else {
            playerView.setVisibility(View.VISIBLE);
            playerWebView.setVisibility(View.GONE);

            if (player == null) {
                boolean preferExtensionDecoders =
                        intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
                // UUID.fromString throws IllegalArgumentException on a malformed string, and
                // nothing here catches it.
                UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                        ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
                DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
                if (drmSchemeUuid != null) {
                    String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                    String[] keyRequestPropertiesArray =
                            intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                    boolean multiSession = intent.getBooleanExtra(DRM_MULTI_SESSION_EXTRA, false);

                    Map<String, String> keyRequestProperties;
                    // Entries are read as alternating key and value. For {"k1","v1","k2"} the loop
                    // runs only for i = 0, and the trailing "k2" is dropped. Arrays shorter than
                    // two give a null map.
                    if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                        keyRequestProperties = null;
                    } else {
                        keyRequestProperties = new HashMap<>();
                        for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                            keyRequestProperties.put(keyRequestPropertiesArray[i],
                                    keyRequestPropertiesArray[i + 1]);
                        }
                    }
                    try {
                        drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, drmLicenseUrl,
                                keyRequestPropertiesArray, multiSession);
                    } catch (UnsupportedDrmException e) {
                        // Below API 18 the framework DRM API is absent, so any failure reports
                        // that DRM is not supported. Otherwise the exception's reason picks
                        // between an unsupported scheme and an unknown error. The method then
                        // returns without building a player.
                        int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                                : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);

                        Utilities.makeToast(getString(errorStringId), this);

                        return;
                    }
                }

                @SuppressWarnings("unchecked")
                TrackSelection.Factory trackSelectionFactory;
                String abrAlgorithm = intent.getStringExtra(ABR_ALGORITHM_EXTRA);
                if (abrAlgorithm == null || ABR_ALGORITHM_DEFAULT.equals(abrAlgorithm)) {
                    trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                } else if (ABR_ALGORITHM_RANDOM.equals(abrAlgorithm)) {
                    trackSelectionFactory = new RandomTrackSelection.Factory();
                } else {
                    Utilities.makeToast(getString(R.string.error_unrecognized_abr_algorithm), this);

                    finish();

                    return;
                }

                // With extension renderers turned off in the application, the mode is OFF. With
                // them on, it is PREFER when the intent asks for extension decoders and ON
                // otherwise.
                @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                        ((MyApplication) getApplication()).useExtensionRenderers()
                                ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

                renderersFactory.setExtensionRendererMode(extensionRendererMode);

                trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                trackSelector.setParameters(trackSelectorParameters);

                player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory,
                        trackSelector, drmSessionManager);

                // The activity receives the player's state changes and errors. These drive the
                // play icon, the media bar and the channel skip in onPlayerError.
                player.addListener(this);

                player.setPlayWhenReady(shouldAutoPlay);

                player.addAnalyticsListener(new EventLogger(trackSelector));

                playerView.setPlayer(player);
                playerView.setPlaybackPreparer(this);

                // Restores the position saved by releasePlayer only while isTimelineStatic is
                // true. C.TIME_UNSET means the saved window was not seekable, so playback starts
                // at that window's default position.
                if (isTimelineStatic) {
                    if (playerPosition == C.TIME_UNSET) {
                        player.seekToDefaultPosition(playerWindow);
                    } else {
                        player.seekTo(playerWindow, playerPosition);
                    }
                }
                player.setPlayWhenReady(shouldAutoPlay);
            }
            if (contentUri != null) {
                Uri loadUri = contentUri;

                // Asks for storage access when the URI is a local file without permission.
                // onRequestPermissionsResult calls this method again after a grant.
                if (Util.maybeRequestReadExternalStoragePermission(this, loadUri)) {
                    // The player will be reinitialized if the permission is granted.
                    return;
                }

                MediaSource mediaSource = buildMediaSource(loadUri);

                // While isTimelineStatic is false, both flags reset position and state, so a live
                // stream starts at its default position instead of the saved one.
                player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
            }
        }
    }

    /**
     * Every stream is treated as HLS. The playlist parser is given the download tracker's offline
     * stream keys for this URI.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new HlsMediaSource.Factory(dataSourceFactory)
                .setPlaylistParserFactory(
                        new DefaultHlsPlaylistParserFactory(getOfflineStreamKeys(uri)))
                .createMediaSource(uri);
    }

    private List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return ((MyApplication) getApplication()).getDownloadTracker().getOfflineStreamKeys(uri);
    }

    /**
     * Builds an HTTP license callback and adds key request properties from alternating key and
     * value entries. It then creates a new framework MediaDrm for the scheme, releasing any
     * previous one first so only one instance is held. Throws UnsupportedDrmException when the
     * device lacks the scheme.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                                    String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory =
                ((MyApplication) getApplication()).buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }

        releaseMediaDrm();
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, multiSession);
    }

    /**
     * Pauses the web player. If an ExoPlayer exists, it saves the play state, window index and
     * position into the fields that initializePlayer reads, then releases the player. The position
     * stays C.TIME_UNSET when the timeline is empty or the window is not seekable. View visibility
     * then follows the value now in site, which channel switches change before calling this.
     */
    private void releasePlayer() {
        playerWebView.pause();

        if (player != null) {
            // The current playWhenReady is kept, so a channel paused by the user stays paused when
            // the player is rebuilt.
            shouldAutoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            trackSelector = null;
        }

        if (site.equals(getString(R.string.site_dailymotion))) {
            playerView.setVisibility(View.GONE);
            playerWebView.setVisibility(View.VISIBLE);
        } else {
            playerView.setVisibility(View.VISIBLE);
            playerWebView.setVisibility(View.GONE);
        }

        releaseMediaDrm();
    }

    /**
     * Releases and clears mediaDrm. A second call does nothing because the field is null by then.
     */
    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    // OnClickListener methods
    @Override
    public void onClick(View view) {
        // Any click sent to this listener only brings up the media bar.
        showMediaController();
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {
    }

    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
        // Do nothing.
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Decides in initializePlayer whether the saved position is restored and whether prepare
     * resets position and state. onNewIntent sets it to false.
     */
    private boolean isTimelineStatic;
    private Handler mainHandler;

    /**
     * Page fetched by the last LiveStreamParse for a page-based site. It is read when the HTTP
     * headers are built.
     */
    private Document doc;

    /**
     * Keeps the custom play/pause icon in step with the player: the pause icon shows only in
     * STATE_READY and the play icon otherwise. Reaching READY also shows the media bar and sets
     * result 1, which onPlayerError turns to -1 if playback later fails.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        ImageView imageView = findViewById(R.id.mediacontroller_play_pause);

        switch (playbackState) {
            case Player.STATE_IDLE:
                imageView.setImageResource(R.drawable.mediacontroller_play);
                break;
            case Player.STATE_BUFFERING:
                imageView.setImageResource(R.drawable.mediacontroller_play);
                break;
            case Player.STATE_READY:
                imageView.setImageResource(R.drawable.mediacontroller_pause);
                showMediaController();
                setResult(1);
                break;
            case Player.STATE_ENDED:
                imageView.setImageResource(R.drawable.mediacontroller_play);
                break;
            default:
        }
    }

    /**
     * Builds a message only for renderer errors caused by decoder initialization. No decoder name
     * means a decoder query failure, a missing secure decoder, or no decoder for the MIME type; a
     * known name means that decoder could not be created. Every error, with or without a message,
     * sets result -1, closes the progress dialog and tries another channel.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }

        if (errorString != null) {
            Utilities.makeToast(errorString, this);
        }
        setResult(-1);

        dismissProgressDialog();
        nextPossibleChannel();
    }

    /**
     * Shows an error with its appropriate message to user.
     */
    private void showError() {
        // The only button finishes the activity, so a failure on the channel the activity was
        // opened with ends playback.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.progress_livestream_title))
                .setMessage(getResources().getString(R.string.alert_livestream_message))
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    /**
     * Toggles the current channel in the favorites kept by SharedPreferencesUtil and swaps the
     * star icon. The toast uses the name in the media bar title, which onPostExecute sets.
     */
    public void imbFavoriteClick(View view) {
        int channelID = currentChannelID;

        TextView tvFileName = findViewById(R.id.mediacontroller_file_name);

        if (SharedPreferencesUtil.isChannelInFavorites(this, channelID)) {
            SharedPreferencesUtil.removeChannelToFavorites(this, channelID);
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageResource(R.drawable.star);
            Utilities.makeToast(getResources().getString(R.string.toast_favorite_removed,
                    tvFileName.getText()), this);
        } else {
            SharedPreferencesUtil.addChannelToFavorites(this, channelID);
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageResource(R.drawable.star_golden);
            Utilities.makeToast(getResources().getString(R.string.toast_favorite_added,
                    tvFileName.getText()), this);
        }
    }

    /**
     * Finds the current channel's index in the streaming list and steps back one, wrapping around.
     * With five channels, index 0 goes to index 4 and index 3 goes to index 2.
     */
    public void previousChannel(View view) {
        DbHelper helper = DbHelper.getInstance(getApplicationContext());
        List<Channel> streamingChannels = helper.findStreamingChannels();
        Channel previousChannel;

        int currentPosition = -1;
        for (int i = 0; i < streamingChannels.size(); i++) {
            if (streamingChannels.get(i).getId() == currentChannelID) {
                currentPosition = i;
                break;
            }
        }
        if (currentPosition == 0)
            previousChannel = streamingChannels.get(streamingChannels.size() - 1);
        else
            previousChannel = streamingChannels.get(currentPosition - 1);

        // previousChannelID keeps the old channel so nextPossibleChannel can tell which way the
        // user moved.
        previousChannelID = currentChannelID;
        currentChannelID = previousChannel.getId();
        site = previousChannel.getSite();

        // Only the fields and the player are changed here. The interstitial helper starts the new
        // stream, after its ad or at once when none is shown.
        releasePlayer();
        interstitialUtil.showInterstitial();
    }

    /**
     * For ExoPlayer channels, toggles playWhenReady and the icon. With no player, initializePlayer
     * builds one, which gets a source only if contentUri is already set. For Dailymotion, the web
     * view's paused state decides whether to resume or pause.
     */
    public void playPause(View view) {
        ImageView imageView = findViewById(R.id.mediacontroller_play_pause);

        if (!site.equals(getString(R.string.site_dailymotion))) {
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    imageView.setImageResource(R.drawable.mediacontroller_play);
                } else {
                    player.setPlayWhenReady(true);
                    imageView.setImageResource(R.drawable.mediacontroller_pause);
                }
            } else {
                initializePlayer();
            }
        } else {
            if (playerWebView.getVideoPaused()) {
                imageView.setImageResource(R.drawable.mediacontroller_pause);

                playerWebView.onResume();
            } else {
                imageView.setImageResource(R.drawable.mediacontroller_play);

                playerWebView.onPause();
            }
        }
    }

    /**
     * Mirror of previousChannel: steps forward one index and wraps from the last channel to the
     * first, so index 4 of 5 goes to index 0. The view argument is not read, which is why
     * nextPossibleChannel can pass null.
     */
    public void nextChannel(View view) {
        DbHelper helper = DbHelper.getInstance(getApplicationContext());
        List<Channel> streamingChannels = helper.findStreamingChannels();
        Channel nextChannel;

        int currentPosition = -1;
        for (int i = 0; i < streamingChannels.size(); i++) {
            if (streamingChannels.get(i).getId() == currentChannelID) {
                currentPosition = i;
                break;
            }
        }
        if (currentPosition == streamingChannels.size() - 1)
            nextChannel = streamingChannels.get(0);
        else
            nextChannel = streamingChannels.get(currentPosition + 1);

        previousChannelID = currentChannelID;
        currentChannelID = nextChannel.getId();
        site = nextChannel.getSite();

        releasePlayer();
        interstitialUtil.showInterstitial();
    }

    /**
     * Any requested orientation other than sensor landscape, including the unset one, switches to
     * sensor landscape. Sensor landscape switches to sensor portrait.
     */
    public void switchOrientation(View view) {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Slides the list in from one own-width to the right over 1000 ms. It schedules the hide three
     * seconds later, replacing any pending hide.
     */
    public void showStreamList(View view) {
        final ListView lvStream = findViewById(R.id.lvStream);
        lvStream.setVisibility(View.VISIBLE);

        TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, // fromXDelta
                Animation.RELATIVE_TO_SELF, 0.0f, // toXDelta
                Animation.RELATIVE_TO_SELF, 0.0f, // fromYDelta
                Animation.RELATIVE_TO_SELF, 0.0f); // toYDelta
        animate.setStartOffset(0);
        animate.setDuration(1000);
        animate.setInterpolator(new DecelerateInterpolator(2.0f));

        lvStream.startAnimation(animate);

        streamListHandler.removeMessages(0);
        streamListHandler.sendMessageDelayed(Message.obtain(streamListHandler, 0), 3000);
    }

    /**
     * Slides the list out to the right and makes it GONE once the 1000 ms animation ends. It stays
     * VISIBLE until then so the slide can be seen.
     */
    private void hideStreamList() {
        final ListView lvStream = findViewById(R.id.lvStream);

        TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, // fromXDelta
                Animation.RELATIVE_TO_SELF, 1.0f, // toXDelta
                Animation.RELATIVE_TO_SELF, 0.0f, // fromYDelta
                Animation.RELATIVE_TO_SELF, 0.0f); // toYDelta
        animate.setStartOffset(0);
        animate.setDuration(1000);
        animate.setInterpolator(new AccelerateInterpolator(2.0f));

        lvStream.startAnimation(animate);
        lvStream.postDelayed(new Runnable() {

            @Override
            public void run() {
                lvStream.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Slides the bar up from one own-height only when it is GONE, so repeated touches do not
     * restart the animation. Each call still restarts the three-second hide timer.
     */
    private void showMediaController() {
        LinearLayout llMediaController = findViewById(R.id.llMediaController);
        if (llMediaController.getVisibility() == View.GONE) {
            llMediaController.setVisibility(View.VISIBLE);

            TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    // fromXDelta
                    Animation.RELATIVE_TO_SELF, 0.0f, // toXDelta
                    Animation.RELATIVE_TO_SELF, 1.0f, // fromYDelta
                    Animation.RELATIVE_TO_SELF, 0.0f); // toYDelta
            animate.setStartOffset(0);
            animate.setDuration(1000);
            animate.setInterpolator(new DecelerateInterpolator(2.0f));

            llMediaController.startAnimation(animate);
        }

        mediaControllerHandler.removeMessages(0);
        mediaControllerHandler.sendMessageDelayed(Message.obtain(mediaControllerHandler, 0), 3000);
    }

    private void hideMediaController() {
        final LinearLayout llMediaController = findViewById(R.id.llMediaController);

        TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animate.setStartOffset(0);
        animate.setDuration(1000);
        animate.setInterpolator(new AccelerateInterpolator(2.0f));

        llMediaController.startAnimation(animate);
        // The delay matches the 1000 ms animation, so the bar disappears only after sliding out.
        // A touch in that second sets a new hide timer, and the bar then stays.
        llMediaController.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mediaControllerHandler.hasMessages(0))
                    llMediaController.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Below API 16 the window fullscreen flag is used. From API 16 on, the system UI fullscreen
     * flag is set and the action bar, if the theme has one, is hidden.
     */
    private void hideTitleBar() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Called when a stream fails. If the activity has moved away from the channel in its intent,
     * it keeps going the way the user last went: forward when the current ID is larger than the
     * previous one, except for the pair current 38 and previous 1, and backward otherwise. For
     * example, after moving from 5 to 7, a failure on 7 calls nextChannel. A failure on the
     * intent's own channel shows the error dialog instead.
     */
    public void nextPossibleChannel() {
        if (currentChannelID != getIntent().getIntExtra("channelID", -1)) {
            if ((currentChannelID > previousChannelID) && !(currentChannelID == 38 && previousChannelID == 1)) {
                nextChannel(null);
            } else {
                previousChannel(null);
            }
        } else {
            showError();
            setResult(-1);
        }
    }

    // ProgressDialog mechanism
    public void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so a call with no dialog does
        // nothing.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before super.onDestroy so it does not outlive the activity's
        // window.
        dismissProgressDialog();
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
    }

    // Internal methods
    private boolean maybeRequestPermission() {
        // Requests storage access with request code 0. A true result tells onPostExecute to skip
        // initializePlayer until onRequestPermissionsResult calls it.
        if (requiresPermission(contentUri)) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        } else {
            return false;
        }
    }

    private boolean requiresPermission(Uri uri) {
        // True only on API 23 and above, for a local file URI, while READ_EXTERNAL_STORAGE is not
        // granted. An http or https stream URL does not need the permission.
        return Util.SDK_INT >= 23 && Util.isLocalFileUri(uri) && checkSelfPermission(
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Wraps the HTTP factory so file, asset and content URIs are handled as well. HTTP(S)
        // requests go through the header-setting factory below.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Uses the channel for currentChannelID at the time of the call. When LogicForStreamObject
     * supplies a header map, building is handed to setPlayerHeaders together with doc; otherwise
     * the local per-site headers are used.
     */
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());
        Channel channel = dbHelper.findChannelByID(currentChannelID);
        HashMap<String, ArrayList<KeyValueParams>> playerHeaders =
                LogicForStreamObject.INSTANCE.getPlayerHeaders();
        if (playerHeaders != null) {
            return PlayerHeadersSetterKt.setPlayerHeaders(playerHeaders, bandwidthMeter, channel, doc);
        } else {
            return buildHttpDataSourceFactoryLocally(bandwidthMeter, channel);
        }
    }

    /**
     * Chooses fixed request headers by the channel's site. Sites other than the two named ones get
     * only a user agent.
     */
    private DefaultHttpDataSourceFactory buildHttpDataSourceFactoryLocally(DefaultBandwidthMeter bandwidthMeter,
                                                                           Channel channel) {
        DefaultHttpDataSourceFactory httpDataSourceFactory;
        String site = channel.getSite();
        if (site.equals(getString(R.string.site_canlitvizle))) {
            httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                    "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.111 Safari/537.36",
                    bandwidthMeter);
            httpDataSourceFactory.setDefaultRequestProperty("Accept", "*/*");
            httpDataSourceFactory.setDefaultRequestProperty("Accept-Encoding", "gzip, deflate");
            httpDataSourceFactory.setDefaultRequestProperty("Accept-Language",
                    "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4");
            httpDataSourceFactory.setDefaultRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like "
                            + "Gecko) Chrome/61.0.3163.100 Safari/537.36");
            httpDataSourceFactory.setDefaultRequestProperty("Origin",
                    "http://www.canlitvlive.site");
            httpDataSourceFactory.setDefaultRequestProperty("Connection", "keep-alive");
            httpDataSourceFactory.setDefaultRequestProperty("Host", "yayin5.canlitvlive.site");

            // The referer is added only when a page was fetched. The stream URL must hold the page
            // address after its first comma, so "a,b" gives "b".
            if (doc != null) {
                String streamPageURL = channel.getStreamUrl().split(",")[1];
                String siteURL = "http://www.canlitvlive.site";
                String refererURL =
                        CanliTvLiveParser.getRealStreamURL(doc, streamPageURL, siteURL);
                if (!TextUtils.isEmpty(refererURL)) {
                    httpDataSourceFactory.setDefaultRequestProperty("Referer", refererURL);
                }
            }
        } else if (site.equals(getString(R.string.site_canlitvio))) {
            httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like "
                            + "Gecko) Chrome/88.0.4324.190 Safari/537.36",
                    bandwidthMeter);
            httpDataSourceFactory.setDefaultRequestProperty("Accept", "*/*");
            httpDataSourceFactory.setDefaultRequestProperty("Accept-Encoding", "gzip, deflate, br");
            httpDataSourceFactory.setDefaultRequestProperty("Accept-Language",
                    "tr-TR,tr;q=0.9,en-TR;q=0.8,en;q=0.7,en-US;q=0.6");
            httpDataSourceFactory.setDefaultRequestProperty("Connection", "keep-alive");
            httpDataSourceFactory.setDefaultRequestProperty("origin",
                    "https://izle.canlitvlive.io");
            httpDataSourceFactory.setDefaultRequestProperty("referer",
                    "https://izle.canlitvlive.io/");
            httpDataSourceFactory.setDefaultRequestProperty("Sec-Fetch-Dest", "empty");
            httpDataSourceFactory.setDefaultRequestProperty("Sec-Fetch-Mode", "cors");
            httpDataSourceFactory.setDefaultRequestProperty("Sec-Fetch-Site", "same-site");
            httpDataSourceFactory.setDefaultRequestProperty("authority", "str01.mitream.net");
            httpDataSourceFactory.setDefaultRequestProperty("method", "GET");
            httpDataSourceFactory.setDefaultRequestProperty("scheme", "https");
            httpDataSourceFactory.setDefaultRequestProperty("sec-ch-ua",
                    "\"Chromium\";v=\"88\", \"Google Chrome\";v=\"88\", \";Not A Brand\";v=\"99\"");
            httpDataSourceFactory.setDefaultRequestProperty("sec-ch-ua-mobile", "?0");
        } else {
            // Util.getUserAgent uses the given string as the application name and adds the app
            // version and device details around it.
            httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this,
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like "
                            + "Gecko) Chrome/88.0.4324.190 Safari/537.36"), bandwidthMeter);
        }
        return httpDataSourceFactory;
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Resolves the live URL for one channel off the main thread and then starts playback with it.
     * Each startStreaming call creates a new task on the thread pool, so several can run at once;
     * the channel check in onPostExecute keeps only the current channel's result.
     */
    private class LiveStreamParse extends AsyncTask<Integer, Void, String> {
        // The channel this task resolves, and the page it read for it. onPostExecute uses them
        // only if that channel is still the current one.
        private int channelID;
        private Document channelDoc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog already on screen from an earlier task is reused instead of stacking a
            // second one.
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(PlayerActivity.this);
                pd.setTitle(getResources().getString(R.string.progress_livestream_title));
                pd.setMessage(getResources().getString(R.string.progress_livestream_message));
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The channel is fixed when the task runs, so a later switch does not change what this
            // task resolves.
            channelID = params[0];

            DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());
            Channel channel = dbHelper.findChannelByID(channelID);
            String streamUrl = channel.getStreamUrl();

            // Dailymotion and m3u8 channels store a playable address directly, so no page is
            // fetched for them.
            if (channel.getSite().equals(getString(R.string.site_dailymotion))
                    || channel.getSite().equals(getString(R.string.site_m3u8))) {
                return streamUrl;
            } else {
                // The page is kept on the task. onPostExecute hands it to doc, from which the
                // data source factory is rebuilt. For the dailymotion and m3u8 sites doc is left
                // as it was from earlier runs.
                channelDoc = StreamSiteConnector.connectSite(PlayerActivity.this, streamUrl,
                        channel.getSite());
                Log.d(TAG, streamUrl);

                // A failed fetch leaves channelDoc null and the task returns null, which
                // onPostExecute treats as a failed stream.
                if (channelDoc != null) {
                    LiveStreamParser streamParser = new LiveStreamParser(channelDoc, channel,
                            PlayerActivity.this);
                    return streamParser.getLiveStreamUrl();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String liveStreamUrl) {
            super.onPostExecute(liveStreamUrl);
            // The task can finish after the activity is finishing, or after the user moved to
            // another channel, whose own task then ends the dialog. Views and dialogs are not
            // touched then.
            if (isFinishing() || channelID != currentChannelID)
                return;

            // doc is replaced only for page-based sites. site belongs to the current channel,
            // which matched this task's channel in the check above.
            if (!site.equals(getString(R.string.site_dailymotion))
                    && !site.equals(getString(R.string.site_m3u8))) {
                doc = channelDoc;
            }
            dismissProgressDialog();

            // An empty or missing URL skips to another channel, just as a player error does.
            if (liveStreamUrl == null || liveStreamUrl.equals("")) {
                nextPossibleChannel();
            } else {
                DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());

                TextView textView = findViewById(R.id.mediacontroller_file_name);
                ImageView imageView = findViewById(R.id.imgChannelAmblem);

                // The title, emblem and star are refreshed from currentChannelID, which here
                // equals the task's channel.
                textView.setText(dbHelper.findChannelByID(currentChannelID).getName());
                imageView.setImageResource(Utilities.getChannelAmblemByID(currentChannelID, true,
                        PlayerActivity.this));

                ImageButton imageButton = findViewById(R.id.imbFavorite);
                if (SharedPreferencesUtil.isChannelInFavorites(PlayerActivity.this,
                        currentChannelID)) {
                    imageButton.setImageResource(R.drawable.star_golden);
                } else {
                    imageButton.setImageResource(R.drawable.star);
                }

                // Rebuilt now because the headers depend on doc and on the current channel.
                // buildMediaSource in initializePlayer reads this field.
                dataSourceFactory = buildDataSourceFactory(true);
                if (!site.equals(getString(R.string.site_dailymotion))) {
                    contentUri = Uri.parse(liveStreamUrl);

                    if (contentUri != null) {
                        // When storage permission must be asked first, initializePlayer runs later
                        // from onRequestPermissionsResult.
                        if (!maybeRequestPermission()) {
                            initializePlayer();
                        }
                        hideTitleBar();
                    } else {
                        showError();
                    }
                } else {
                    //Dailymotion
                    initializePlayer();
                }
            }
        }
    }

    // PlayerControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Runs on the thread pool rather than the serial executor, so one slow page fetch does not
     * hold back the task for a newer channel.
     */
    public void startStreaming() {
        new LiveStreamParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentChannelID);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touched view still handles the event after the bar is shown.
        showMediaController();

        return false;
    }

    /**
     * Fills the side list with the streaming channels from DbHelper, the same list that
     * previousChannel and nextChannel step through.
     */
    private void fillLvStream() {
        ListView lvStream = findViewById(R.id.lvStream);
        DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());
        List<Channel> streamingChannels = dbHelper.findStreamingChannels();

        final LvStreamAdapter adapter = new LvStreamAdapter(streamingChannels, this);
        lvStream.setAdapter(adapter);
        lvStream.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item ID is taken as the channel ID. site follows it before the
                // player is released and the interstitial helper takes over.
                currentChannelID = (int) adapter.getItemId(position);
                Channel channel = DbHelper.getInstance(getApplicationContext())
                        .findChannelByID(currentChannelID);
                site = channel.getSite();

                releasePlayer();
                interstitialUtil.showInterstitial();
            }
        });

        lvStream.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the user drags or flings, the pending hide is cancelled. On idle a new
                // hide is posted 3000 ms ahead, so the list stays open during scrolling.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        streamListHandler.removeMessages(0);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        streamListHandler.removeMessages(0);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        streamListHandler.sendMessageDelayed(
                                Message.obtain(streamListHandler, 0), 3000);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }
}
