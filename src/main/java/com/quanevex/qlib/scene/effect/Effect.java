package com.quanevex.qlib.scene.effect;

import com.quanevex.qlib.android.canvas.CanvasPainter;

/** Applies a drawing effect to the {@link CanvasPainter}. */
public abstract class Effect {
    /**
     * Applies the effect for the given transition progress.
     */
    public abstract void apply(CanvasPainter painter, float progress);
}
