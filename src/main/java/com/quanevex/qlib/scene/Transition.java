package com.quanevex.qlib.scene;

import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.scene.effect.Effect;

/**
 * Represents a transition between two menus.
 */
public final class Transition {
    
    /**
     * Callback receiving each new frame.
     */
    public static interface FrameListener {
        
        
        public void onFrame(Extent frame);
        
    }
    
    /** The current frame. */
    public Extent frame;
    
    public Menu current;
    public Menu pending;
    
    /** The transition's progress. */
    public float progress;
    
    /**
     * Value taken from the last frame passed to {@link #setFrame(Extent)}.
     */
    int currentFrame;
    /** State. */
    public boolean running;
    /** Callback for a new frame. */
    FrameListener listener;
    
    public Transition(GameContext context, FrameListener listener) {
        this.listener = listener;
        this.currentFrame = 0;
        this.running = false;
        
        this.current = new Menu(context);
        this.pending = new Menu(context);
    }
    
    
    /**
     * Swaps the current and pending menus and sets their effects.
     * 
     * @param effect
     *            {@code Effect} to apply to the outgoing content.
     * @param pending
     *            {@code Effect} to apply to the incoming content.
     * @param progress
     *            Progress for the transition. Its absolute value is passed to
     *            the effects.
     */
    public final void transitionTo(Effect effect, Effect pending,
            float progress) {
        // The old current menu is emptied and becomes the new pending menu, so nodes added after
        // this call build the next screen.
        running = false;
        Menu toClear = current;
        current.clear();
        
        current = this.pending;
        this.pending = toClear;
        this.progress = progress;
        
        // The signed value stays in the progress field; the effects get only its magnitude,
        // negated for the incoming menu and positive for the outgoing one.
        progress = MathUtil.abs(progress);
        current.setEffect(pending, -progress);
        toClear.setEffect(effect, progress);
        if (progress == 0) {
            this.current.clear();
        }
    }
    
    /** Adds to the {@code Menu} that represents the pending state. */
    public final void addNode(Widget node) {
        // Added nodes are shown only after the next transitionTo swaps this menu into current.
        pending.addChild(node);
    }
    
    public final void setFrame(Extent frame) {
        // A null listener is allowed; the frame's width is recorded either way.
        if (listener != null) {
            listener.onFrame(frame);
        }
        currentFrame = frame.width;
    }
    
    public final boolean isBusy() {
        // True while either menu still holds children.
        return pending.getChildren().size() > 0
                || current.getChildren().size() > 0;
    }
}
