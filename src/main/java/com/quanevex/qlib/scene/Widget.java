/*
 * Base for containers whose children sit in local coordinates shifted by the widget's offset.
 * Touches of the first pointer go to a pressed child, and an optional effect animates the widget.
 * update moves progress between 0 and 1 over the duration, and draw passes the interpolated
 * progress to the effect around drawChildren, which enlarges the pressed child. Bounds come from
 * size when it is set, and otherwise from the union of the children.
 */
package com.quanevex.qlib.scene;

import com.quanevex.qlib.ActionType;
import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.Interpolator;
import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.Point;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.DrawMatrix;
import com.quanevex.qlib.android.canvas.Image;
import com.quanevex.qlib.scene.effect.Effect;

public abstract class Widget extends Container
{
	protected GameContext context;
	protected Size size;
	protected Element activeChild;

	protected Interpolator interpolator;
	protected float progress;
	protected float duration;
	protected Effect effect;

	protected Image background;

	public Widget(GameContext context)
	{
		super();
		this.context = context;
	}

	public final Element hitTest(int x, int y)
	{
		Element result = null;

		for (int i = 0, childCount = getChildCount(); i < childCount; i++)
		{
			// Children hold local coordinates, so the offset is removed first; the first child in
			// index order that reports a hit wins.
			result = getChild(i).hitTest(x - offset.x, y - offset.y);
			if (result != null)
			{
				break;
			}
		}

		if (result == null)
		{
			// Falls back to Element's test, which hits only once an extent has been set, since
			// Container passes a null one.
			result = super.hitTest(x, y);
		}
		return result;
	}

	@Override
	public Element onTouch(int pointerId, int eventType, float x, float y)
	{
		Element result = null;
		// Only the first pointer is handled.
    if(pointerId == 0){
			Point touch = new Point((int) x, (int) y);
			switch (eventType)
			{
			case ActionType.DOWN:
				// The raw touch is passed here because hitTest removes the offset itself.
				activeChild = hitTest(touch.x, touch.y);
				break;

      default:
        break;

			}

			if (activeChild != null)
			{
				// Each later event of this pointer reaches the pressed child in its own
				// coordinates: with offset (100, 50), child bounds at (10, 20) and a touch at
				// (130, 90), the child gets (20, 20).
				activeChild.onTouch(pointerId, eventType, touch.x - offset.x - activeChild.getBounds().x, touch.y
						- offset.y
						- activeChild.getBounds().y);
			}

			if (eventType == ActionType.UP)
			{
				// Only UP returns the pressed element and clears it; every other event returns
				// null.
				result = activeChild;
				activeChild = null;
			}

		}

		return result;
	}

	@Override
	public final Rect2 getBounds()
	{
		Rect2 result;
		if (size != null)
		{
			result = new Rect2(offset, size);
		}
		else // treat as container
		{
			// The union starts at (0, 0, 0, 0), so it always includes the origin: one child at
			// (10, 10) of size 20 gives (0, 0, 30, 30) before the offset is added.
			result = new Rect2(0, 0, 0, 0);
			for (int i = 0; i < getChildCount(); i++)
			{
				Rect2 temp = getChild(i).getBounds();
				int x = MathUtil.min(result.x, temp.x);
				int y = MathUtil.min(result.y, temp.y);
				int width = MathUtil.max(result.x + result.width, temp.x + temp.width) - x;
				int height = MathUtil.max(result.y + result.height, temp.y + temp.height) - y;
				result = new Rect2(x, y, width, height);
			}
			result.x += offset.x;
			result.y += offset.y;
		}
		return result;
	}

	public final void setEffect(Effect effect, float duration)
	{
		this.effect = effect;
		this.duration = MathUtil.abs(duration);
		this.interpolator = new Interpolator(Interpolator.Mode.QUADRATIC);
		// Uses the signed argument: a negative duration is stored as its absolute value but starts
		// progress at 1, so negative update steps then play the effect backwards.
		this.progress = duration > 0 ? 0.0f : 1.0f;
	}

	public final void draw(CanvasPainter g)
	{
		if (effect != null)
		{
			float p = interpolator.interpolate(progress);
			g.save();
			effect.apply(g, p);
			drawChildren(g);
			g.restore();
		}
		else
		{
			drawChildren(g);
		}
	}

	// Returns true while the effect progress or a child is still changing over a duration.
	public boolean update(float timeDelta)
	{
		boolean result = super.update(timeDelta);
		for (int i = 0, j = getChildCount(); i < j; i++)
		{
			result |= getChild(i).update(timeDelta);
		}
		if (timeDelta > 0.0f)
		{
			if (progress < 1.0f)
			{
				if (duration > 0.0f)
				{
					// Progress moves by timeDelta / duration: a duration of 0.5 and a step of 0.1
					// add 0.2, capped at 1.
					progress = MathUtil.min(1.0f, progress + timeDelta / duration);
					result = true;
				}
				else
				{
					progress = 1.0f;
				}
			}
		}
		else if (timeDelta < 0.0f && progress > 0.0f)
		{
			if (duration > 0.0f)
			{
				progress = MathUtil.max(0.0f, progress + timeDelta / duration);
				result = true;
			}
			else
			{
				progress = 0.0f;
			}
		}
		return result;
	}

	protected void drawChildren(CanvasPainter g)
	{
		drawBackground(g);
		for (int i = 0, childCount = getChildCount(); i < childCount; i++)
		{
			Element child = getChild(i);
			g.save();			
			DrawMatrix scaleM = new DrawMatrix();

			// The pressed child is drawn 1.1 times larger about its own centre and then moved by
			// this widget's offset, like the other children.
			if(this.activeChild == child){
				Rect2 bounds = child.getBounds();
				Point center = new Point( bounds.x + bounds.width / 2 , bounds.y + bounds.height / 2);
				
				float scale = 1.1f;
				
				scaleM.postTranslate(- center.x, - center.y);
				scaleM.postScale(scale, scale);
				scaleM.postTranslate(center.x + offset.x, center.y + offset.y);
			}else{
				scaleM.postTranslate(offset.x, offset.y);
			}
			 			
			if( g.matrix != null ){
				// Combined with the painter's current matrix and pushed to the canvas; the
				// surrounding save and restore undo it before the next child.
				scaleM.setConcat(g.matrix, scaleM);
			}			
			g.matrix.set(scaleM);
			g.canvas.setMatrix(g.matrix);			
			
			child.draw(g);
			g.restore();
		}
	}

	public final float getProgress()
	{
		return progress;
	}

	public final void drawBackground(CanvasPainter g)
	{
		if (background != null)
		{
			// Centred on the painter and then moved by the offset: an 800-wide painter and a
			// 200-wide size give x = 300 + offset.x; this needs size to be set.
			Bounds target = new Bounds(0.5f * (g.getSize().width - size.width) + offset.x, 0.5f * (g.getSize().height - size.height) + offset.y, size.width, size.height);
			g.drawImage(target, background);
		}
	}
}
