package com.quanevex.qlib.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quanevex.qlib.ActionType;
import com.quanevex.qlib.android.ads.BannerAd;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.GameSurface;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main game code. This class runs the game loop on a timer while the message
 * loop of the Android {@code Activity} handles input etc.
 */
public abstract class QGameApp extends Activity implements
        ActivityResultRegistrar {
    /**
     * Flag to indicate whether the scene needs to be rendered.
     */
    protected boolean updating = true;
    /** The target number of updates per second. */
    protected int fps;
    /** Time base for counting elapsed update ticks. */
    protected long startTime;
    /** Detect screen size changes to adjust layout. */
    protected DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Drawable surface.
     */
    protected Renderable scene;
    /** Ad views, if any are created. */
    protected ObjectList<BannerAd> adViews = new ObjectList<BannerAd>();
    protected FrameLayout contentLayout;
    /** Timer driving the update loop. */
    protected Timer timer;
    /** True once the game has been started. */
    protected boolean started;
    /** Whether the screen should be kept on. */
    protected boolean keepScreenOn;
    /** State for focus. */
    private boolean resumed;
    /**
     * Last focus state reported to onFocusChanged.
     */
    private boolean focused;
    /**
     * Set by markReady; the game does not start before it.
     */
    private boolean ready;
    /** Game context for global services. */
    public GameContext gameContext;
    /** Listeners for activity results. */
    private List<ActivityResultListener> activityResultListeners;
    /** Handler for the UI thread. */
    public Handler handler;
    
    public QGameApp() {
        this.activityResultListeners = new ArrayList<ActivityResultListener>();
    }
    
    /** Register an ActivityResultListener to the linked Activity. */
    @Override
    public final void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Iterator<ActivityResultListener> iterator = activityResultListeners.iterator();
        while (iterator.hasNext()) {
            ActivityResultListener listener = iterator.next();
            // Every listener receives every result, and their return values are ignored.
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }
    
    /** Handles the back key; returns true if it was consumed. */
    public abstract boolean handleBack();
    
    /** Update Activity state. */
    private void setFocused(boolean hasFocus) {
        // Reports only changes, and only while resumed and ready; a change dropped here is not
        // replayed later.
        if (focused == hasFocus) {
            return;
        }
        if (!resumed || !ready) {
            return;
        }
        focused = hasFocus;
        onFocusChanged(focused);
    }
    
    // QGameApp / Activity state
    
    /** Update state for focus changes. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gain is handled here; focus loss is reported from onPause.
        if (hasFocus) {
            startWhenReady();
            setFocused(true);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Force a relayout when necessary.
        synchronized (this) {
            // Runs under the same lock as update() and touch dispatch, so the game never sees the
            // metrics change in the middle of a tick.
            updateMetrics();
            onMetricsChanged();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window w = getWindow();
        w.setFormat(PixelFormat.RGBA_8888);
        w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        super.onCreate(savedInstanceState);
        // Created on the UI thread, so posted tasks such as keepScreenOnTask run there.
        handler = new Handler();
        // Must be set before onResume reads it: 50 ticks per second gives a 20 ms timer period.
        fps = 50;
        updateMetrics();
        contentLayout = new FrameLayout(this);
        GameSurface surface = new GameSurface(this);
        surface.setOnTouchListener(touchListener);
        contentLayout.addView(surface);
        this.scene = surface;
        setContentView(contentLayout);
        // Initialize the game after the layout is set.
        initGame();
    }
    
    /** Called at the end of onCreate. */
    public abstract void initGame();
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < adViews.size(); i++) {
            BannerAd adView = adViews.get(i);
            if (adView.adView != null) {
                // Destroyed and dropped so the ad views are not used after the activity is gone.
                adView.adView.destroy();
                adView.adView = null;
            }
        }
        // Release views so the Runtime can GC them.
        adViews.clear();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < adViews.size(); i++) {
            BannerAd adView = adViews.get(i);
            if (adView.adView != null) {
                adView.adView.pause();
            }
        }
        if (timer != null) {
            // A cancelled Timer cannot be reused, so onResume creates a new one.
            timer.cancel();
            timer = null;
        }
        // Must come before resumed = false, because setFocused ignores calls while not resumed.
        setFocused(false);
        resumed = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A negative start makes the first tick after resuming use its own time as the base, so
        // paused time is not replayed as ticks.
        startTime = -1;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // The timer runs on its own thread; its ticks do nothing until the game has
                // started.
                if (started) {
                    long systemTime = SystemClock.elapsedRealtime();
                    if (startTime < 0) {
                        startTime = systemTime;
                    }
                    // Notify the game of the updated time.
                    int frameCount = (int) (((systemTime - startTime) * fps) / 1000L);
                    // Ticks owed since startTime: 65 ms at 50 fps gives 3. startTime then moves
                    // forward by 60 ms, and the 5 ms remainder carries into the next run.
                    if (frameCount > 0) {
                        synchronized (QGameApp.this) {
                            // Runs under the activity lock, which touch dispatch and configuration
                            // changes share.
                            update(frameCount);
                        }
                        startTime += (frameCount * 1000) / fps;
                    }
                    // Renders only when updating was set since the last render, since stepScene
                    // clears it. Rendering runs outside the activity lock.
                    if (updating) {
                        stepScene();
                    }
                }
            }
        }, 0, 1000 / fps);
        // Resume ad views.
        for (int i = 0; i < adViews.size(); i++) {
            BannerAd adView = adViews.get(i);
            if (adView.adView != null) {
                adView.adView.resume();
            }
        }
        resumed = true;
    }
    
    /** Called once when the game first starts. */
    public abstract void onGameStart();
    
    /** Called when focus gained or lost during running. */
    public abstract void onFocusChanged(boolean focused);
    
    /** Notifies the game that the metrics have changed. */
    public abstract void onMetricsChanged();
    
    /**
     * Updates the device metrics, both in the Activity and the game context.
     */
    private final void updateMetrics() {
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Also hands this activity and its metrics to the shared GameContext; metrics is one
        // object that getMetrics fills in place.
        gameContext = GameContext.getInstance();
        gameContext.activity = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // If the lookup fails, the previous version string is kept.
            gameContext.version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        gameContext.metrics = metrics;
    }
    
    /** Advances the game by the given number of ticks. */
    public abstract void update(int frameCount);
    
    /**
     * Renders the scene and clears the update flag.
     */
    protected final void stepScene() {
        updating = false;
        scene.render();
    }
    
    /** Signals the loader that the app is ready to launch with graphics. */
    public final void markReady() {
        ready = true;
        startWhenReady();
        setFocused(true);
    }
    
    /** Starts all updates. */
    private void startWhenReady() {
        synchronized (this) {
            // Needs both markReady and onResume. onGameStart runs only the first time; later calls
            // only turn rendering back on.
            if (ready && resumed) {
                if (!started) {
                    onGameStart();
                    started = true;
                }
                enableUpdates();
            }
        }
    }
    
    /** Enables state changes and rendering. */
    public final void enableUpdates() {
        // Don't enable drawing if we're about to exit the app.
        if (isFinishing()) {
            // Once the activity is finishing, rendering stays off.
            return;
        }
        updating = true;
    }
    
    /** Finishes the activity. */
    public final void quit() {
        synchronized (this) {
            finish();
        }
    }
    
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        /** Forwards each pointer of the event to the game. */
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Every pointer of DOWN, UP and MOVE is forwarded with the event's masked action, only
            // the acting pointer of POINTER_DOWN and POINTER_UP, and each call holds the activity
            // lock.
            for (int i = 0, n = event.getPointerCount(); i < n; i++) {
                float x = event.getX(i);
                float y = event.getY(i);
                int action = event.getActionMasked();
                int pointerId = event.getPointerId(i);
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    synchronized (QGameApp.this) {
                        handleTouch(pointerId, ActionType.DOWN, x, y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the pointer that went down is reported.
                    if (i == event.getActionIndex()) {
                        synchronized (QGameApp.this) {
                            handleTouch(pointerId, ActionType.DOWN, x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    synchronized (QGameApp.this) {
                        handleTouch(pointerId, ActionType.UP, x, y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Only the pointer that went up is reported.
                    if (i == event.getActionIndex()) {
                        synchronized (QGameApp.this) {
                            handleTouch(pointerId, ActionType.UP, x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    synchronized (QGameApp.this) {
                        handleTouch(pointerId, ActionType.MOVE, x, y);
                    }
                    break;
                default:
                    break;
                }
            }
            // Always consumes the event, so the view keeps receiving the rest of the gesture.
            return true;
        }
    };

    public abstract void handleTouch(int pid, int action, float x, float y);
    
    public abstract void onDraw(CanvasPainter painter);
    
    /** Applies the keep-screen-on flag on the UI thread. */
    Runnable keepScreenOnTask = new Runnable() {
        @Override
        public final void run() {
            // Runs on the UI thread through handler, where view changes belong.
            contentLayout.setKeepScreenOn(keepScreenOn);
        }
    };
    
    /**
     * Updates whether the screen turns off by default.
     */
    public final void setKeepScreenOn(boolean keepScreenOn) {
        // Posts only when the value actually changes.
        if (this.keepScreenOn != keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            handler.post(keepScreenOnTask);
        }
    }
    
    /**
     * Creates a new ad view and tracks it for the activity lifecycle.
     * 
     * @param unitId
     *            Ad unit id.
     * @param size
     *            One of the {@link BannerAd.Mode} constants.
     */
    public final BannerAd createAdView(String unitId, int size) {
        BannerAd view;
        // THIRD maps to a medium rectangle, FIRST to a banner, and any other value to a smart
        // banner.
        if (size == BannerAd.Mode.THIRD) {
            view = new BannerAd(gameContext, unitId, AdSize.MEDIUM_RECTANGLE);
        } else if (size == BannerAd.Mode.FIRST) {
            view = new BannerAd(gameContext, unitId, AdSize.BANNER);
        } else {
            view = new BannerAd(gameContext, unitId, AdSize.SMART_BANNER);
        }
        
        // Tracked so that onPause, onResume and onDestroy reach the ad.
        adViews.add(view);
        return view;
    }
}
