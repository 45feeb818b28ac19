// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener): the ad service is
// not rebuilt; no ad ever loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
