package com.quanevex.billing.google.v3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * State of the connection to the Play Store's billing service (API 3). GoogleBillingV3 drives
 * setup and the purchase flow through these fields; only one async operation runs at a time.
 */
public class IabHelper
{
	private static final String[] RESPONSE_DESCS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
		+ "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

	boolean setupDone;
	boolean disposed;
	boolean serviceBound;
	boolean subscriptionsSupported;
	ServiceConnection serviceConnection;
	Context context;
	IInAppBillingService billingService;
	int requestCode;
	/**
	 * Listener of the purchase flow whose activity result has not come back yet.
	 */
	OnIabPurchaseFinishedListener purchaseListener;
	String purchasingItemType;

	private String publicKey;
	private boolean asyncInProgress;
	private String asyncOperation = "";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String publicKey)
	{
		this.context = context.getApplicationContext();
		this.publicKey = publicKey;
	}

	void checkNotDisposed()
	{
		if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	void checkSetupDone(String operation)
	{
		if (!setupDone)
		{
			logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	synchronized void startAsyncOperation(String operation)
	{
		if (asyncInProgress)
		{
			throw new IllegalStateException("Can't start async operation (" + operation
				+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
	}

	synchronized void endAsyncOperation()
	{
		asyncOperation = "";
		asyncInProgress = false;
	}

	/**
	 * A missing response code means OK. The store sends an Integer, some versions a Long.
	 */
	static int getResponseCode(Bundle bundle)
	{
		Object o = bundle.get("RESPONSE_CODE");
		if (o instanceof Long) return ((Long)o).intValue();
		return (o == null) ? 0 : (Integer)o;
	}

	static String getResponseDesc(int code)
	{
		if ((code >= 0) && (code < RESPONSE_DESCS.length)) return RESPONSE_DESCS[code];
		return code + ":Unknown";
	}

	static void logError(String message)
	{
		Log.e("IabHelper", "In-app billing error: " + message);
	}

	/**
	 * True once set up, while the store supports in-app items for API 3.
	 */
	boolean isBillingSupported()
	{
		if (!setupDone) return false;
		try
		{
			return billingService.isBillingSupported(3, context.getPackageName(), "inapp") == 0;
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	/**
	 * The data counts only if its SHA1withRSA signature verifies against the Base64 X.509 public
	 * key. Any failure, such as a key that does not decode, is a failed check.
	 */
	private boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			logError("Purchase signature verification failed: " + e);
			return false;
		}
	}

	/**
	 * Takes only the result of the purchase flow's request code. Ends the async operation and
	 * reports the purchase, which succeeds only with RESULT_OK, response 0 and verified data.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.requestCode) return false;

		endAsyncOperation();
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(1, "User canceled.");
		}
		else if ((resultCode != Activity.RESULT_OK) || (data == null))
		{
			result = new IabResult(-1006, "Unknown purchase response.");
		}
		else
		{
			int response = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (response != 0)
			{
				result = new IabResult(response, "Problem purchasing item.");
			}
			else if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")))
			{
				result = new IabResult(-1003, "Signature verification failed.");
			}
			else
			{
				try
				{
					purchase = new Purchase(purchaseData);
					result = new IabResult(0, "Success");
				}
				catch (JSONException e)
				{
					result = new IabResult(-1002, "Failed to parse purchase data.");
				}
			}
		}

		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Takes the bound service, checks in-app support for API 3, marks setup done and reports.
	 */
	class SetupServiceConnection implements ServiceConnection
	{
		private OnIabSetupFinishedListener listener;

		SetupServiceConnection(OnIabSetupFinishedListener listener)
		{
			this.listener = listener;
		}

		@Override public void onServiceConnected(ComponentName name, IBinder service)
		{
			if (disposed) return;

			billingService = IInAppBillingService.Stub.asInterface(service);
			try
			{
				int response = billingService.isBillingSupported(3, context.getPackageName(), "inapp");
				if (response != 0)
				{
					listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
			}
			catch (RemoteException e)
			{
				listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
				return;
			}

			setupDone = true;
			listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
		}

		@Override public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}
	}

	/**
	 * Runs on its own thread: reads the owned items, ends the async operation and reports on the
	 * handler's thread. Data that fails the signature check fails the whole query.
	 */
	class QueryInventoryTask implements Runnable
	{
		private QueryInventoryFinishedListener listener;
		private Handler handler;

		QueryInventoryTask(QueryInventoryFinishedListener listener, Handler handler)
		{
			this.listener = listener;
			this.handler = handler;
		}

		@Override public void run()
		{
			IabResult result = new IabResult(0, "Inventory refresh successful.");
			final Inventory inventory = new Inventory();
			try
			{
				Bundle owned = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
				int response = getResponseCode(owned);
				if (response != 0)
				{
					result = new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				else
				{
					ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < dataList.size(); i++)
					{
						if (!verifyPurchase(dataList.get(i), signatureList.get(i)))
						{
							result = new IabResult(-1003, "Signature verification failed.");
							break;
						}
						Purchase purchase = new Purchase(dataList.get(i));
						inventory.purchaseMap.put(purchase.sku, purchase);
					}
				}
			}
			catch (RemoteException e)
			{
				result = new IabResult(-1001, "Remote exception while refreshing inventory.");
			}
			catch (JSONException e)
			{
				result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
			}

			endAsyncOperation();
			final IabResult finalResult = result;
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					listener.onQueryInventoryFinished(finalResult, inventory);
				}
			});
		}
	}
}
