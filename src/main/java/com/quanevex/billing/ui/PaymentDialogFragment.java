/*
 * Dialog fragment that shows the activity_purchase layout, the one BillingSelectActivity also
 * uses, without a title bar: onCreateDialog takes the default dialog and removes its title, and
 * onCreateView supplies the inflated content without attaching it.
 */
package com.quanevex.billing.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quanevex.billing.R;

public class PaymentDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_purchase, container, false);
	}
}
