/*
 * Group that offers a touch to its children in order and draws its background beneath them.
 */
package com.quanevex.qlib.scene;

import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.canvas.CanvasPainter;

// NodeGroup whose children are drawn over its background
public final class Menu extends NodeGroup
{

	public Menu(GameContext context)
	{
		super(context);
		
	}

	@Override
	public final Element onTouch(int pointerId, int eventType, float x, float y)
	{
		Element result = null;
		for (int i = 0; i < children.size(); i++)
		{
			// Children get the raw coordinates with no offset removed, and the first non-null
			// result ends the loop.
			result = children.get(i).onTouch(pointerId, eventType, x, y);
			if (result != null)
			{
				break;
			}
		}
		return result;
	}

	protected final void drawChildren(CanvasPainter g)
	{
		drawBackground(g);
		for (int i = 0; i < children.size(); i++)
		{
			// Drawn in list order with no per-child transform, so later children paint over
			// earlier ones.
			children.get(i).draw(g);
		}
	}

	// removes all elements from the widget
	public final void clear()
	{
		children.clear();
		// Cleared along with the list so that no removed element stays referenced as the active
		// child.
		activeChild = null;
	}
}
