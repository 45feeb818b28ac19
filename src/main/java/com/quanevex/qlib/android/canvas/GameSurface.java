/*
 * A SurfaceView that draws the game by locking its holder's canvas, pointing one CanvasPainter at
 * it and calling the app's onDraw. surfaceCreated builds the painter from a first locked canvas
 * and then marks the app ready. render skips drawing until then, and also whenever no canvas could
 * be locked. Drawing runs while holding the app's monitor, and a locked canvas is posted in the
 * finally block even if onDraw throws.
 */
package com.quanevex.qlib.android.canvas;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quanevex.qlib.android.QGameApp;
import com.quanevex.qlib.android.Renderable;

public final class GameSurface extends SurfaceView implements
	SurfaceHolder.Callback, Renderable
{
	private CanvasPainter renderer;
	
	private SurfaceHolder holder;
	private QGameApp app;
	
	public GameSurface(QGameApp app)
	{
		super(app.gameContext.activity);
		
		this.app = app;
		
		holder = getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(this);
	}
	@Override
	public final void surfaceChanged(SurfaceHolder holder,
		int format,
		int width,
		int height)
	{
	
	}
	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		Canvas canvas = this.holder.lockCanvas();
		renderer = new CanvasPainter(canvas);
		this.holder.unlockCanvasAndPost(canvas);
		
		app.markReady();
	}
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	
	}
	@Override
	public final void render()
	{
		Canvas canvas = null;
		
		try
		{
			canvas = holder.lockCanvas();
			
			if(canvas != null && renderer != null)
			{
				synchronized(app)
				{
					renderer.setCanvas(canvas);
					app.onDraw(renderer);
				}
			}
		}
		finally
		{
			if(canvas != null)
			{
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
