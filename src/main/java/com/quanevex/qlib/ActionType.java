/*
 * Touch action codes as plain ints: down 1, up 2, move 3.
 */
package com.quanevex.qlib;

public final class ActionType
{
	public static final int DOWN = 1;
	public static final int UP = 2;
	public static final int MOVE = 3;
}
