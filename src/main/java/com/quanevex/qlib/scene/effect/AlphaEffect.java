package com.quanevex.qlib.scene.effect;

import com.quanevex.qlib.android.canvas.CanvasPainter;

/**
 * An effect that sets the paint alpha from the transition progress.
 */
public final class AlphaEffect extends Effect {
    @Override
    public final void apply(CanvasPainter painter, float progress) {
        // Progress 0..1 maps to alpha 0..255; 0.5 gives 127.
        painter.paint.setAlpha((int) (255.0f * progress));
    }
}
