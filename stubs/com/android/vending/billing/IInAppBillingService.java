// Stand-in for the Play Store's in-app billing interface (API 3), which no registry serves.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's AIDL billing interface (API 3), which is not served: only the calls
 * this app makes, and a Stub that hands over a service living in the same process (there is no
 * remote proxy).
 */
public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			if (binder == null) return null;
			return (IInAppBillingService)binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}
	}
}
