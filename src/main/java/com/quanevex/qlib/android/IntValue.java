/*
 * Wraps one mutable int so that a value can be passed around and changed in place.
 */
package com.quanevex.qlib.android;

public final class IntValue
{
	public int value;
	
	public IntValue(int value)
	{
		this.value = value;
	}
}
