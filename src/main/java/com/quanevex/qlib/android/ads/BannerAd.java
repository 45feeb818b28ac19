/*
 * Places a Google Mobile Ads banner over the activity's content view and shows it on demand. The
 * constructor adds an empty container and a hidden AdView to the root FrameLayout. A medium
 * rectangle is centred and every other size is pinned to the top centre. load() posts its work to
 * the activity's handler, so the view changes run on that handler's thread. The loaded flag picks
 * the path: the first call requests an ad, and later calls resume the existing view.
 */
package com.quanevex.qlib.android.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.quanevex.qlib.android.GameContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerAd extends AdBase
{
	public AdView adView;
	FrameLayout container;
	boolean loaded;
	
	public BannerAd(
		GameContext context,
		String adUnitId,
		AdSize adSize)
	{
		super(context, adUnitId);
		
		FrameLayout rootLayout = (FrameLayout)(
			this.context.activity.
			getWindow().
			getDecorView().
			findViewById(android.R.id.content));
		container = new FrameLayout(this.context.activity);
		// The container is added before the AdView, so the FrameLayout draws the ad above it.
		rootLayout.addView(container);
		
		adView = new AdView(this.context.activity);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adUnitId);
		
		FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		
		int gravity = 0;
		
		if(adSize == AdSize.MEDIUM_RECTANGLE)
		{
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		}
		else
		{
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}
		
		adViewParams.gravity = gravity;
		
		adView.setVisibility(View.GONE);
		rootLayout.addView(adView, adViewParams);
	}
	@Override
	public final void load()
	{
		context.activity.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(!loaded)
				{
					AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("TEST_DEVICE_ID")
						.build();
					adView.loadAd(adRequest);
					loaded = true;
					
					// The container is shown while the first request is pending and is hidden
					// again by onAdLoaded.
					container.setVisibility(View.VISIBLE);
					adView.setVisibility(View.VISIBLE);
				}
				else
				{
					adView.resume();
					adView.setVisibility(View.VISIBLE);
				}
				
				// Each load call replaces the listener, so only the most recent one receives
				// onAdLoaded.
				adView.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded()
					{
						container.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	public static final class Mode
	{
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		
		private static final int[] VALUES =
		{
			FIRST,
			SECOND,
			THIRD
		};
	}
}
