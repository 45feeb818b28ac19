// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): the ad service is
// not rebuilt; only the sizes its callers use, in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	static final int FULL_WIDTH = -1;
	
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
	
	final int width;
	final int height;
	
	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
