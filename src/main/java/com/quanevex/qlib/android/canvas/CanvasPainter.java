/*
 * Wraps an Android Canvas with one shared Paint, a DrawMatrix and reusable source and destination
 * rectangles, so draw calls do not allocate per frame. Images are drawn either at a point or
 * scaled into Bounds, optionally taking only a sub-rectangle of the bitmap. save and restore must
 * be called in pairs. save pushes the matrix and the paint colour onto a stack whose slots are
 * reused, and saves the canvas too; restore pops both.
 */
package com.quanevex.qlib.android.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;

public final class CanvasPainter
{
	public final DrawMatrix matrix = new DrawMatrix();
	public final Paint paint = new Paint();
	public Canvas canvas;
	public final Rect srcRect = new Rect();
	public final RectF destRect = new RectF();
	public PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
	
	private final StateStack stateStack = new StateStack();
	private Region clip = new Region();
	
	public static final class Align
	{
		public static final int CENTER = 1;
		public static final int LEFT = 2;
		public static final int RIGHT = 3;

		private static final int[] VALUES =
		{
			CENTER,
			LEFT,
			RIGHT
		};
	}
	
	public CanvasPainter(Canvas canvas)
	{
		setCanvas(canvas);
	}
	
	public CanvasPainter(Image image)
	{
		Bitmap bitmap = image.bitmap;
		
		if(!bitmap.isMutable())
		{
			// Canvas needs a mutable bitmap, so an immutable one is replaced by a mutable
			// ARGB_8888 copy; drawing then goes into the copy, not the Image's own bitmap.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		canvas = new Canvas(bitmap);
		clip = new Region(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	public final float getAlpha()
	{
		// Paint alpha ranges from 0 to 255; e.g. 128 gives about 0.502.
		return paint.getAlpha() / 255.0f;
	}
	public final Size getSize()
	{
		return new Size(canvas.getWidth(), canvas.getHeight());
	}
	public final void drawImage(Bounds rect, Image image)
	{
		// Bounds hold x, y, width and height, while RectF takes left, top, right and bottom, so
		// right is x + width.
		destRect.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
		
		canvas.drawBitmap(image.bitmap, null, destRect, paint);
	}
	public final void drawImageAt(float x, float y, Image image)
	{
		canvas.drawBitmap(image.bitmap, x, y, paint);
	}
	public final void drawImageClipped(
		Bounds rect,
		Image image,
		Rect2 src)
	{
		srcRect.set(src.x, src.y, src.x + src.width, src.y + src.height);
		destRect.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
		canvas.drawBitmap(image.bitmap, srcRect, destRect, paint);
	}
	public final void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
		clip.set(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
	}
	public final void save()
	{
		int color = paint.getColor();
		
		// Reuse an earlier saved slot when one exists at this depth
		if(stateStack.size() == stateStack.depth)
		{
			// The stack only grows when depth has reached its size; e.g. after save, save,
			// restore, restore, the next two saves overwrite the two existing slots.
			stateStack.add(new SaveState(new DrawMatrix(matrix), color));
		}
		else
		{
			SaveState state = stateStack.get(stateStack.depth);
			state.matrix.set(matrix);
			state.color = color;
		}
		
		stateStack.depth++;
		canvas.save();
	}
	public final void restore()
	{
		// Needs an earlier save; the pre-decrement picks the slot that the matching save wrote.
		SaveState state = stateStack.get(--stateStack.depth);
		matrix.set(state.matrix);
		paint.setColor(state.color);
		canvas.restore();
	}
}
