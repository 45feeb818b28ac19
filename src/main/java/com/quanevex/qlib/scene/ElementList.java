package com.quanevex.qlib.scene;

import com.quanevex.qlib.android.ObjectList;

/**
 * A typed list of elements. GridLayout keeps one per row.
 */
public final class ElementList extends ObjectList<Element> {

}
