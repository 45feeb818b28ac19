package com.quanevex.billing.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketHelper
{
	private MarketHelper()
	{
	}

	/**
	 * Opens this app's store page. Returns false when no installed app handles the market link.
	 */
	public static boolean openMarket(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		if (context.getPackageManager().resolveActivity(intent, 0) == null) return false;

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
