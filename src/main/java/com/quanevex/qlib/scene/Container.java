/*
 * Element built with a null extent, so Element's own hit test never selects it; its children are
 * reached by index.
 */
package com.quanevex.qlib.scene;

public abstract class Container extends Element
{

	public Container()
	{
		super(null);
	}

	public abstract Element getChild(int index);

	public abstract int getChildCount();

}
