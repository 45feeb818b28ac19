/*
 * Google Play in-app billing provider that drives IabHelper directly and acts as its own
 * BillingListener. Construction validates the public key and immediately binds to the Play billing
 * service. The BillingServiceV3 it creates receives IabHelper callbacks and hands them back here,
 * where the notify* methods update the stored purchase record and reach the outer listener.
 * Purchases launch the Play buy intent, restores run an inventory query on a worker thread, and
 * destroy unbinds and clears the helper so later calls and callbacks do nothing.
 */
package com.quanevex.billing.google.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingListener;
import com.quanevex.billing.googleplay.R;
import com.quanevex.billing.util.MarketHelper;

import java.util.List;

public class GoogleBillingV3 extends Billing implements BillingListener
{
	private String publicKey;
	protected BillingServiceV3 service;

	/**
	 * Initialization runs inside the constructor, so when no billing service resolves, the setup
	 * failure reaches the listener before the constructor returns.
	 */
	private GoogleBillingV3(Context context, BillingListener listener, String publicKey)
	{
		super(context, listener);
		this.publicKey = publicKey;

		if ((this.publicKey == null) || (this.publicKey.length() == 0))
		{
			throw new IllegalArgumentException("Public key is missing");
		}

		initialize();
	}

	public static Billing createBilling(Context context, BillingListener billingListener)
	{
		// A blank key resource yields null instead of a provider.
		String key = context.getResources().getString(R.string.GoogleBillingPublicKey);
		if ((key == null) || (key.length() == 0)) return null;

		return new GoogleBillingV3(context, billingListener, key);
	}

	@Override protected final void doInitialize()
	{
		// Keys shorter than 10 characters are rejected here, a stricter test than the
		// constructor's non-empty check.
		if ((publicKey == null) || (publicKey.length() < 10)) throw new IllegalArgumentException("No app key defined");

		// Without the Play Store package no service is created, so isSupported stays false and no
		// init callback is sent.
		if (!isAvailable()) return;

		service = new BillingServiceV3(mContext, publicKey, this);
		if (service.helper != null) return;

		// BillingServiceV3.publicKey is static and was set by the service constructor just above,
		// so this order must be kept.
		service.helper = new IabHelper(service.context, BillingServiceV3.publicKey);
		IabHelper helper = service.helper;
		helper.checkNotDisposed();
		if (helper.setupDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}

		// The connection is given the service so that setup completion reaches onIabSetupFinished.
		helper.serviceConnection = helper.new SetupServiceConnection(service);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Binding is limited to the Play Store package; if no service resolves, setup fails at
		// once through onIabSetupFinished with response 3.
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(intent, 0);
		if ((services != null) && !services.isEmpty())
		{
			helper.serviceBound = helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else if (service != null)
		{
			service.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	@Override public boolean openMarketActivity()
	{
		return MarketHelper.openMarket(mContext);
	}

	@Override protected final boolean doConsume(Activity activity, String sku)
	{
		return false;
	}

	/**
	 * Returns false only when there is no service or helper; once the flow starts, each failure is
	 * reported through onIabPurchaseFinished and the method still returns true, so
	 * Billing.purchase records a purchase time for those too.
	 */
	@Override protected final boolean doPurchase(Activity activity, String sku)
	{
		if (service == null) return false;

		IabHelper helper = service.helper;
		if (helper == null) return false;

		helper.checkNotDisposed();
		helper.checkSetupDone("launchPurchaseFlow");
		if (helper.purchaseListener != null)
		{
			Log.w("IabHelper", "Forgot to pass results from activity?");
		}
		// Every later exit that reports an error calls endAsyncOperation before reporting.
		helper.startAsyncOperation("launchPurchaseFlow");

		if ("inapp".equals("subs") && !helper.subscriptionsSupported)
		{
			IabResult r = new IabResult(-1009, "Subscriptions are not available.");
			helper.endAsyncOperation();
			if (service != null)
			{
				service.onIabPurchaseFinished(r, null);
			}
			return true;
		}

		try
		{
			new StringBuilder("Constructing buy intent for '").append(sku).append("', item type: ").append("inapp");
			Bundle bundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
			int responseCode = IabHelper.getResponseCode(bundle);

			// A non-zero response means no buy intent was issued; it goes to the purchase callback
			// with a null purchase.
			if (responseCode != 0)
			{
				IabHelper.logError("Unable to buy item, Error response: " + IabHelper.getResponseDesc(responseCode));
				helper.endAsyncOperation();
				IabResult result = new IabResult(responseCode, "Unable to buy item");
				if (service != null)
				{
					service.onIabPurchaseFinished(result, null);
				}
				return true;
			}

			PendingIntent pendingIntent = (PendingIntent)bundle.getParcelable("BUY_INTENT");
			new StringBuilder("Launching buy intent for '").append(sku).append("'. Request code: 20006001");
			// Stored on the helper before launch; the same request code is passed to
			// startIntentSenderForResult, and the result comes back through handleActivityResult
			// below.
			helper.requestCode = 20006001;
			helper.purchaseListener = service;
			helper.purchasingItemType = "inapp";

			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 20006001, new Intent(), 0, 0, 0);
			return true;
		}
		catch (IntentSender.SendIntentException e)
		{
			IabHelper.logError("SendIntentException while launching purchase flow for sku " + sku);
			e.printStackTrace();
			helper.endAsyncOperation();

			IabResult result = new IabResult(-1004, "Failed to send intent.");
			if (service != null)
			{
				service.onIabPurchaseFinished(result, null);
			}
			return true;
		}
		catch (RemoteException e)
		{
			IabHelper.logError("RemoteException while launching purchase flow for sku " + sku);
			e.printStackTrace();
			helper.endAsyncOperation();

			IabResult result = new IabResult(-1001, "Remote exception while starting purchase flow");
			if (service != null)
			{
				service.onIabPurchaseFinished(result, null);
			}
			return true;
		}
	}

	@Override protected final boolean doRestore()
	{
		if (service == null) return false;

		IabHelper helper = service.helper;
		if (helper == null) return false;

		// The no-argument Handler binds to the calling thread's Looper, so restore must be called
		// from a thread that has one; the query itself runs on a new thread.
		Handler handler = new Handler();
		helper.checkNotDisposed();
		helper.checkSetupDone("queryInventory");
		helper.startAsyncOperation("refresh inventory");

		new Thread(helper.new QueryInventoryTask(service, handler)).start();
		return true;
	}

	@Override protected final int getMaxRefundTime()
	{
		return 7200;
	}

	@Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After destroy the helper is gone, so no result is claimed.
		if ((service != null) && (service.helper != null))
		{
			return service.helper.handleActivityResult(requestCode, resultCode, data);
		}

		return false;
	}

	@Override public void destroy()
	{
		// Unbinds only if the bind succeeded, then nulls service.helper, which makes doPurchase
		// and doRestore return false and makes BillingServiceV3 ignore late callbacks; the service
		// object itself is kept.
		if ((service != null) && (service.helper != null))
		{
			IabHelper helper = service.helper;
			helper.setupDone = false;
			if ((helper.serviceConnection != null) && (helper.context != null) && helper.serviceBound)
			{
				helper.context.unbindService(helper.serviceConnection);
			}
			helper.disposed = true;
			helper.context = null;
			helper.serviceConnection = null;
			helper.billingService = null;
			helper.purchaseListener = null;
			service.helper = null;
		}
	}

	@Override public boolean isAvailable()
	{
		PackageManager pm = mContext.getPackageManager();
		try
		{
			// GET_UNINSTALLED_PACKAGES also finds the Play Store when it is uninstalled but its
			// data is kept; any lookup failure counts as unavailable.
			pm.getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (Exception e)
		{
			Log.w("GoogleBilling", "GooglePlay billing package now available.");
			return false;
		}
	}

	@Override public boolean isSupported()
	{
		return (service != null) && service.isBillingSupported();
	}

	/**
	 * The service always passes null as billing, so it is ignored and each event goes through this
	 * instance's notify methods.
	 */
	@Override public void onInitCompleted(Billing billing, Billing.ResponseCode responseCode, boolean supported)
	{
		notifyInitCompleted(responseCode, supported);
	}

	@Override public void onPurchased(Billing billing, Billing.Purchase purchase, Billing.ResponseCode responseCode)
	{
		notifyPurchased(purchase, responseCode);
	}

	@Override public void onRestored(Billing billing, Billing.ResponseCode responseCode, List<Billing.Purchase> list)
	{
		notifyRestored(responseCode, list);
	}

	@Override public void onConsumed(Billing billing, Billing.Purchase purchase, Billing.ResponseCode responseCode)
	{
		notifyConsumed(purchase, responseCode);
	}

	@Override public String getDisplayName()
	{
		return "Google Play";
	}

	@Override public int getIconId()
	{
		return R.drawable.play_icon;
	}
}
