package com.quanevex.qlib.android;

import android.util.DisplayMetrics;

import com.quanevex.qlib.Size;

/**
 * Global holder for the game's activity, display metrics and version name,
 * filled in by {@link QGameApp}.
 */
public final class GameContext {
    /** Singleton instance. */
    private static GameContext instance;
    
    /** Android context. */
    public QGameApp activity;
    /**
     * Set by QGameApp.updateMetrics; getScreenSize needs it to have run first.
     */
    DisplayMetrics metrics;
    /** Singleton. */
    static {
        // Created when the class loads, so getInstance never returns null.
        instance = new GameContext();
    }
    
    /**
     * Stays empty until the package version has been read.
     */
    public String version = "";
    
    public static GameContext getInstance() {
        return instance;
    }
    
    /** Get the screen size in pixels. */
    public final Size getScreenSize() {
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
