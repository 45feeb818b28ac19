/*
 * A one-method callback for anything that can be told to draw itself.
 */
package com.quanevex.qlib.android;

public interface Renderable
{
	void render();
}
