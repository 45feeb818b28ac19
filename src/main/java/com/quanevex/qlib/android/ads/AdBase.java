package com.quanevex.qlib.android.ads;

import com.quanevex.qlib.android.GameContext;

/**
 * Base of the ad views: holds the game context the ad is placed in.
 */
public abstract class AdBase
{
	protected final GameContext context;
	
	public AdBase(
		GameContext context,
		String adUnitId)
	{
		this.context = context;
	}
	
	public abstract void load();
}
