package com.quanevex.qlib.android;

import java.util.HashMap;

/**
 * HashMap subclass.
 */
public final class KeyedMap<K, V> extends HashMap<K, V> {
}
