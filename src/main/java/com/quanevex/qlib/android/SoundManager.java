package com.quanevex.qlib.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Provides the API for the game state to playing sounds.
 */
public final class SoundManager {
    public static final class PlayMode {
        public static final int ONCE = 1;
        public static final int LOOP = 2;
        public static final int NO_HANDLE = 3;
        private static final int[] VALUES = {ONCE, LOOP, NO_HANDLE};
        
        protected PlayMode() {
        }
    }
    
    /** Cache of loaded sounds. */
    private KeyedMap<String, IntValue> soundCache;
    /** The soundpool for the game. */
    private SoundPool soundPool;
    /** Enabled flag. */
    private boolean enabled;
    /** Sounds that were played before they finished loading. */
    ObjectList<PendingSound> pendingSounds;
    /** Game state. */
    private GameContext context;
    
    /** A pending sound waiting to load. */
    final class PendingSound {
        IntCell stream;
        IntValue sound;
        float volumeLeft;
        float volumeRight;
        int priority;
        int loopMode;
        
        public PendingSound(IntCell stream, IntValue sound, float volumeLeft,
                float volumeRight, int priority,
                int loopMode) {
            this.stream = stream;
            this.sound = sound;
            this.volumeLeft = volumeLeft;
            this.volumeRight = volumeRight;
            this.priority = priority;
            this.loopMode = loopMode;
        }
    }
    
    public SoundManager(GameContext context) {
        this.soundCache = new KeyedMap<String, IntValue>();
        this.pendingSounds = new ObjectList<PendingSound>();
        this.enabled = true;
        this.context = context;
        
        // At most 16 streams play at once.
        this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        this.soundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public final void onLoadComplete(SoundPool pool, int soundId,
                            int status) {
                        // A nonzero status means the load failed, and nothing is replayed for that
                        // sound.
                        if (status != 0) {
                            return;
                        }
                        // Replay any sounds that were attempted to play before
                        // this sound loaded.
                        for (int i = 0, n = pendingSounds.size(); i < n;) {
                            PendingSound pending = pendingSounds.get(i);
                            if (pending.sound.value != soundId) {
                                // The index advances only when nothing was removed, so the entry
                                // after a removed one is not skipped.
                                i++;
                                continue;
                            }
                            // Removed before the replay; if the replay fails again, playSound
                            // queues a fresh entry, which this pass does not reach.
                            pendingSounds.remove(i);
                            n--;
                            // Play and update the PendingSound's handle.
                            IntCell streamHandle = playSound(pending.sound, pending.volumeLeft,
                                    pending.volumeRight, pending.priority, pending.loopMode);
                            if (streamHandle != null) {
                                // Writes into the cell the earlier playSound returned, so the
                                // caller's handle now names the live stream. NO_HANDLE replays
                                // return null and leave that cell at 0.
                                pending.stream.value = streamHandle.value;
                            }
                        }
                    }
                });
    }
    
    /**
     * Loads the sound at the specified path and starts loading it.
     * 
     * @param filename
     *            Sound to load. Loaded asynchronously and can be played before
     *            the load completes.
     * @return The loaded sound, or NULL on error.
     */
    public final IntValue loadSound(String filename) {
        // One sound id per filename, so repeat loads return the same IntValue.
        IntValue value = soundCache.get(filename);
        if (value == null) {
            AssetManager manager = context.activity.getAssets();
            try {
                AssetFileDescriptor fd = manager.openFd(filename);
                // The id comes back at once; loading finishes asynchronously, and onLoadComplete
                // follows.
                int soundId = soundPool.load(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength(), 1);
                fd.close();
                value = new IntValue(soundId);
                soundCache.put(filename, value);
            } catch (IOException e) {
                // Failures are not cached, so a later call retries the load.
                return null;
            }
        }
        return value;
    }
    
    /**
     * Plays the sound. When initially loading a sound, it may not be ready to
     * play after load.
     * 
     * @param sound
     *            Handle to the value loaded by {@link #loadSound(String)}.
     * @param volumeLeft
     *            Left volume, between 0 and 1.
     * @param volumeRight
     *            Right volume, between 0 and 1.
     * @param priority
     *            Priority of the sound for future playbacks. Higher priority
     *            sounds will be played in favor of lower ones.
     * @param loopMode
     *            One of the {@link PlayMode} constants.
     * @return The stream handle, or null for {@link PlayMode#NO_HANDLE}.
     */
    public final IntCell playSound(IntValue sound, float volumeLeft,
            float volumeRight, int priority, int loopMode) {
        if (!enabled) {
            return null;
        }
        IntCell stream;
        // LOOP repeats forever (-1); other modes play once at normal rate.
        int streamId = soundPool.play(sound.value, volumeLeft, volumeRight,
                priority, loopMode == PlayMode.LOOP ? -1 : 0, 1);
        // A zero stream id means the sound could not play yet. The call is queued and replayed
        // from onLoadComplete, and the cell stays 0 until then.
        if (streamId == 0) {
            stream = new IntCell(streamId);
            // The sound is still loading, which is recoverable.
            pendingSounds.add(new PendingSound(stream, sound, volumeLeft, volumeRight,
                    priority, loopMode));
        } else {
            stream = new IntCell(streamId);
        }
        // NO_HANDLE still queues a pending replay but hides the cell from the caller.
        return loopMode == PlayMode.NO_HANDLE ? null : stream;
    }
    
    /** Turns sound on or off; while off, playSound plays nothing. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Stops a playing sound.
     * 
     * @param stream
     *            Stream to stop.
     */
    public final void stopSound(IntCell stream) {
        soundPool.stop(stream.value);
    }
}
