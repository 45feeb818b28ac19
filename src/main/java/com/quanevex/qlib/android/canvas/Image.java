/*
 * A canvas-side image that shares the bitmap reference of a loaded
 * com.quanevex.qlib.android.Image. fromSource and load return null if the source or its bitmap is
 * missing, and the size queries report 0 for an image without a bitmap.
 */
package com.quanevex.qlib.android.canvas;

import android.graphics.Bitmap;

import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.GameContext;

public final class Image
{
	public Bitmap bitmap;
	
	public static Image fromSource(com.quanevex.qlib.android.Image source)
	{
		if(source != null && source.bitmap != null)
		{
			Image result = new Image();
			result.bitmap = source.bitmap;
			
			return result;
		}
		else
		{
			return null;
		}
	}
	public static Image load(String path, float scale)
	{
		return fromSource(com.quanevex.qlib.android.Image.loadScaled(
			GameContext.getInstance(),
			path,
			scale));
	}
	public final Size getSize()
	{
		return new Size(getWidth(), getHeight());
	}
	public final int getWidth()
	{
		return bitmap != null ? bitmap.getWidth() : 0;
	}
	public final int getHeight()
	{
		return bitmap != null ? bitmap.getHeight() : 0;
	}
}
