package com.quanevex.qlib.scene.effect;

import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.DrawMatrix;

/**
 * An {@link Effect} that applies a transformation matrix to the current
 * rendering context.
 */
public final class MatrixEffect extends Effect {
    /**
     * Scale at zero progress; it eases towards 1 as the progress reaches 1.
     */
    protected float scale = 1.0f;
    /**
     * Offsets as fractions of the painter size; they ease towards 0 as the
     * progress reaches 1.
     */
    protected float translateX, translateY;
    /** Scale pivot, as a fraction of the painter width. */
    protected float pivotX;
    /** Scale pivot, as a fraction of the painter height. */
    protected float pivotY;
    
    /** Sets the offset to one painter height downwards. */
    public final void reset() {
        translateX = 0.0f;
        translateY = 1.0f;
    }
    
    @Override
    public final void apply(CanvasPainter painter, float progress) {
        // Construct a matrix, which will be applied to the global state.
        DrawMatrix matrix = new DrawMatrix();
        // Skipped at scale 1, where the scaling would be the identity.
        if (scale != 1.0f) {
            // Linear from scale at progress 0 to 1 at progress 1: scale 2 at progress 0.5 gives
            // 1.5.
            float currentScale = (scale - 1.0f) * (1.0f - progress) + 1.0f;
            Size size = painter.getSize();
            // Scaling about the origin moves pivot point p to p * s, so translating by -p * (s -
            // 1) puts it back: width 400, pivotX 0.5 and s 1.5 shift by -100.
            matrix.postScale(currentScale, currentScale);
            // Shift so that the pivot stays in place.
            matrix.postTranslate(-size.width * pivotX * (currentScale - 1.0f),
                    (currentScale - 1.0f) * (-size.height * pivotY));
        }
        if (translateX != 0.0f || translateY != 0.0f) {
            // translateY 1 on an 800-pixel painter at progress 0.25 moves the content 600 pixels
            // down.
            matrix.postTranslate(
                    painter.getSize().width * translateX * (1.0f - progress),
                    painter.getSize().height * translateY * (1.0f - progress));
        }
        // Apply the matrix to the current canvas.
        if (painter.matrix != null) {
            // The result is matrix times the existing one, so points pass through the painter's
            // existing transform first and through this effect second.
            painter.matrix.setConcat(matrix, painter.matrix);
        } else {
            painter.matrix.set(matrix);
        }
        painter.canvas.setMatrix(painter.matrix);
    }
}
