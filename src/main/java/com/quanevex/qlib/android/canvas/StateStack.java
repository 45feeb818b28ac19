/*
 * A list of saved painter states, where depth counts the slots currently in use.
 */
package com.quanevex.qlib.android.canvas;

import com.quanevex.qlib.android.ObjectList;

final class StateStack extends ObjectList<SaveState>
{
	int depth;
}
