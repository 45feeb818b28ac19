/*
 * Adapts the billing controller's providers to list rows, each row inflated from
 * R.layout.provider_list and showing the provider's icon and display name.
 */
package com.quanevex.billing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;
import com.quanevex.billing.R;

/**
 * One row per provider of the controller: its icon and its name.
 */
public class ProviderList extends ArrayAdapter<Billing> {

	public ProviderList(Context context, BillingController controller){
		// The controller itself is passed as the adapter's item list, so getItem(position) returns
		// the controller's provider at that position.
		super(context, R.layout.provider_list, controller);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is; a new one is inflated against parent without attaching,
		// since the list view attaches the returned row itself.
		if( view == null ){
			view = LayoutInflater.from(getContext()).inflate(R.layout.provider_list, parent, false);
		}

		Billing billing = getItem(position);
		((ImageView) view.findViewById(R.id.img)).setImageResource(billing.getIconId());
		((TextView) view.findViewById(R.id.txt)).setText(billing.getDisplayName());

		return view;
	}
}
