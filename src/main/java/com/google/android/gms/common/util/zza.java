/*
 * A set backed by an ArrayMap that maps each element to itself, so membership, insertion, removal
 * and iteration all go through the map's keys. add and remove check containsKey first so they can
 * report whether the set changed. addAll has a faster path when the other collection is also this
 * set type: it copies the whole backing map in one putAll and reports a change only if the size
 * grew.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class zza<E> extends AbstractSet<E>
{
    private final ArrayMap<E, E> map;

    public zza()
    {
        this.map = new ArrayMap<>();
    }

    public zza(int initialCapacity)
    {
        this.map = new ArrayMap<>(initialCapacity);
    }

    public zza(Collection<E> collection)
    {
        // Sizing the map to the source collection first means addAll does not have to regrow it.
        this(collection.size());
        addAll(collection);
    }

    @Override
    public boolean add(E value)
    {
        // Checking first leaves an existing entry untouched and lets a duplicate return false.
        if (this.map.containsKey(value))
        {
            return false;
        }
        this.map.put(value, value);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection)
    {
        if (collection instanceof zza)
        {
            return zza((zza) collection);
        }
        return super.addAll(collection);
    }

    @Override
    public void clear()
    {
        this.map.clear();
    }

    @Override
    public boolean contains(Object object)
    {
        return this.map.containsKey(object);
    }

    @Override
    public Iterator<E> iterator()
    {
        return this.map.keySet().iterator();
    }

    @Override
    public boolean remove(Object object)
    {
        if (this.map.containsKey(object))
        {
            this.map.remove(object);
            return true;
        }
        return false;
    }

    @Override
    public int size()
    {
        return this.map.size();
    }

    public boolean zza(zza<? extends E> other)
    {
        boolean curState = false;
        int before = size();
        SimpleArrayMap<E, E> target = this.map;
        // Typed as SimpleArrayMap so that its putAll is taken (ArrayMap's Map overload would match
        // too). Keys already present do not add to the size.
        target.putAll(other.map);
        // Returns true only if at least one element was new; e.g. size 3 before, other holds two
        // elements with one already present, size becomes 4, so true.
        if (size() > before)
        {
            curState = true;
        }
        return curState;
    }
}
