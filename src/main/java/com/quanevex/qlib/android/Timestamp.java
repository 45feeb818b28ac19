/*
 * Records a wall-clock time in milliseconds since the epoch; the public constructor and now() both
 * capture the current time.
 */
package com.quanevex.qlib.android;

public final class Timestamp
{
	public long millis;
	
	public Timestamp()
	{
		millis = System.currentTimeMillis();
	}
	
	private Timestamp(long millis)
	{
		this.millis = millis;
	}
	
	public static Timestamp now()
	{
		return new Timestamp(System.currentTimeMillis());
	}
}
