/*
 * A mutable holder for one int that callers can share and update in place.
 */
package com.quanevex.qlib.android;

public final class IntCell
{
	public int value;
	
	public IntCell(int value)
	{
		this.value = value;
	}
}
