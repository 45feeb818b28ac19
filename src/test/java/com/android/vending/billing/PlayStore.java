/*
 * Sets up the Play Store under Robolectric: it installs the store's package, makes the billing
 * bind intent resolve to its service, and answers binds to that intent with a PlayBillingStandIn.
 * install must run before the app binds, since binding looks up these registrations.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;

/** The device's part under Robolectric: a Play Store whose billing service is the stand-in. */
public final class PlayStore
{
	public static PlayBillingStandIn install()
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(info);

		// The intent must match the app's bind intent, action and package both, or the resolve
		// info and the bound service below are not found.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = "com.android.vending";
		resolve.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);

		PlayBillingStandIn standIn = new PlayBillingStandIn(app);
		// Binding this intent hands the returned object to the app's ServiceConnection as the
		// service binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName("com.android.vending", "InAppBillingService"), standIn);
		return standIn;
	}
}
