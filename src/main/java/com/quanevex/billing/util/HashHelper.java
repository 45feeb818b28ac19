package com.quanevex.billing.util;

import java.security.MessageDigest;

public final class HashHelper
{
	private HashHelper()
	{
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text, the same for the same text on every run.
	 */
	public static String hash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
