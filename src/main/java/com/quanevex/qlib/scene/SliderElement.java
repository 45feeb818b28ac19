package com.quanevex.qlib.scene;

import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.Image;

public final class SliderElement extends Element {
    /** Track and thumb for the slider. */
    protected Image track, thumb;
    /** The number of pixels the slider extends. */
    protected int range;
    /** The number of spots the slider handle can take. */
    protected int steps;
    /** Current position of the thumb. */
    protected int position;
    
    public SliderElement(Image track,
            Image thumb, int range) {
        super(null);
        this.track = track;
        this.thumb = thumb;
        this.range = range;
        // Values run from 0 to steps - 1, that is, 0 to 254.
        this.steps = 255;
        position = 0;
    }
    
    @Override
    public final Element onTouch(int pid, int action, float x, float y) {
        // Just jump to the x-coordinate
        position = MathUtil.min(range,
                MathUtil.max((int) (x - track.getWidth() / 2), 0));
        // x is measured from the center of the left cap, clamped to 0..range, then snapped to a
        // step. Track width 20, range 200, x = 110 gives position 100 and value 100 * 255 / 200 =
        // 127; setValue(127) puts it back at 200 * 127 / 254 = 100.
        setValue(position * steps / range);
        return null;
    }
    
    @Override
    public final Rect2 getBounds() {
        // The width is one half-cap on each side plus the travel range; the height grows only when
        // the thumb is taller than the track.
        return new Rect2(offset, new Size(track.getWidth() + range, track
                .getHeight()
                + MathUtil.max(0, thumb.getHeight() - track.getHeight())));
    }
    
    /** Sets the value of this slider, clamped between 0 and steps - 1. */
    public final void setValue(int value) {
        // Integer math, so positions snap to whole pixels: value 254 gives range, and 0 gives 0.
        position = (range * MathUtil.max(0, MathUtil.min(steps - 1, value)))
                / (steps - 1);
    }
    
    @Override
    public final void draw(CanvasPainter painter) {
        int offY = offset.y
                + MathUtil.max(thumb.getHeight() - track.getHeight(), 0) / 2;
        // Draw track pieces.
        //
        // Left end.
        painter.drawImageClipped(new Bounds(offset.x, offY,
                track.getWidth() / 2, track.getHeight()), track, new Rect2(0, 0,
                track.getWidth() / 2, track.getHeight()));
        // Left bar.
        painter.drawImageClipped(new Bounds(offset.x + track.getWidth() / 2,
                offY, position, track.getHeight()), track, new Rect2(
                (track.getWidth() - 1) / 2, 0, 1, track.getHeight()));
        // Right bar.
        painter.drawImageClipped(new Bounds(offset.x + track.getWidth() / 2
                + position, offY, range - position, track.getHeight()), track,
                new Rect2((track.getWidth() + 1) / 2, 0, 1, track.getHeight()));
        // Right end.
        painter.drawImageClipped(new Bounds(offset.x + range
                + track.getWidth()
                / 2, offY, track.getWidth() / 2, track.getHeight()), track,
                new Rect2((track.getWidth() + 1) / 2, 0, track.getWidth() / 2,
                        track.getHeight()));
        // Draw the slider thumb.
        painter.drawImageAt(offset.x + track.getWidth() / 2 + position
                - (thumb.getWidth() / 2),
                offY + (track.getHeight() - thumb.getHeight()) / 2, thumb);
    }
}
