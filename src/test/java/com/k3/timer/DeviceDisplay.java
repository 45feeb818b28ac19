package com.k3.timer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's display, the host's part under Robolectric: a surface whose canvas draws on a
 * screen-sized bitmap, created as soon as the view is attached. That bitmap is the screen.
 */
@Implements(SurfaceView.class)
public class DeviceDisplay extends ShadowSurfaceView
{
	/** The display most recently attached. */
	static DeviceDisplay current;

	@RealObject
	SurfaceView view;
	volatile Bitmap screen;
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow()
	{
		current = this;
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
		}
	}

	private final class Holder extends FakeSurfaceHolder
	{
		@Override
		public Canvas lockCanvas()
		{
			// The screen follows the display's size, so a rotation resizes it.
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			Bitmap bitmap = screen;
			if (bitmap == null || bitmap.getWidth() != metrics.widthPixels || bitmap.getHeight() != metrics.heightPixels)
			{
				bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
				screen = bitmap;
			}
			return new Canvas(bitmap);
		}
	}
}
