package com.quanevex.billing;

public final class R
{
	public static final class id
	{
		public static final int img = 0x7f0b009e;
		public static final int layoutId2 = 0x7f0b0076;
		public static final int linearLayout1 = 0x7f0b0077;
		public static final int providerList = 0x7f0b0079;
		public static final int titleText = 0x7f0b0078;
		public static final int txt = 0x7f0b009f;
	}

	public static final class layout
	{
		public static final int activity_purchase = 0x7f03001a;
		public static final int provider_list = 0x7f030039;
	}

	public static final class string
	{
		public static final int GoogleBillingPublicKey = 0x7f050032;
		public static final int paymentpreference_not_available = 0x7f050044;
		public static final int purchase_providers = 0x7f050045;
		public static final int text_dialog_title = 0x7f050046;
		public static final int text_error_failed = 0x7f050047;
		public static final int text_error_no_providers = 0x7f050048;
	}
}
