package com.quanevex.billing.google.v3;

/**
 * Result of an in-app billing operation: a Play Billing response code (0 is success) or one of
 * the helper's own negative codes, with a message.
 */
public class IabResult
{
	int response;
	String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	@Override public String toString()
	{
		return "IabResult: " + message;
	}
}
