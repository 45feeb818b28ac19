// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): the ad service is
// not rebuilt, so a request carries nothing; test devices matter only to a real ad server.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "emulator";
	
	public static final class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}
		
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
