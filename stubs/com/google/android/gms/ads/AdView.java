// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView): the ad service is
// not rebuilt. An empty view the size of its AdSize; it serves no ads and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View
{
	private AdSize adSize;
	
	public AdView(Context context)
	{
		super(context);
	}
	
	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}
	
	public void setAdUnitId(String adUnitId)
	{
	}
	
	// No ad is served, so the listener is never told of a loaded ad.
	public void setAdListener(AdListener adListener)
	{
	}
	
	public void loadAd(AdRequest adRequest)
	{
	}
	
	public void pause()
	{
	}
	
	public void resume()
	{
	}
	
	public void destroy()
	{
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		int width = (adSize.width == AdSize.FULL_WIDTH)
			? MeasureSpec.getSize(widthMeasureSpec)
			: resolveSize(Math.round(adSize.width * density), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
	}
}
