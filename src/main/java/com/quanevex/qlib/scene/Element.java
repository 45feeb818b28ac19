/*
 * Base of scene nodes, each placed by a mutable offset that starts at (0, 0), with an optional
 * extent and drawing left to subclasses.
 */
package com.quanevex.qlib.scene;

import com.quanevex.qlib.Point;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.android.canvas.CanvasPainter;

public abstract class Element
{

	public Point offset;
	public Extent extent;

	public Element(Extent extent)
	{
		this.offset = new Point(0, 0);
		this.extent = extent;
	}

	public Element hitTest(int x, int y)
	{
		// A null extent keeps the element out of hit testing, whatever its bounds.
		return extent != null && getBounds().contains(x, y) ? this : null;
	}

	/**
	 * By default a touch returns no element and update reports no change.
	 */
	public Element onTouch(int pointerId, int eventType, float x, float y)
	{
		return null;
	}

	public boolean update(float t)
	{
		return false;
	}

	public abstract Rect2 getBounds();

	public abstract void draw(CanvasPainter g);
}
