package com.quanevex.qlib.android;

import java.util.ArrayList;

/**
 * ArrayList subclass.
 */
public class ObjectList<E> extends ArrayList<E> {
}
