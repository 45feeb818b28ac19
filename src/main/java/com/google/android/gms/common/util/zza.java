package com.google.android.gms.common.util;

import android.support.v4.f.a;
import android.support.v4.f.i;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Set stored as a map from each element to itself; iteration follows the map's key order.
 */
public class zza<E> extends AbstractSet<E>
{
    private final a<E, E> Gp;

    public zza()
    {
        this.Gp = new a<>();
    }

    public zza(int initialCapacity)
    {
        this.Gp = new a<>(initialCapacity);
    }

    public zza(Collection<E> collection)
    {
        // Sized for the whole collection before adding.
        this(collection.size());
        addAll(collection);
    }

    @Override
    public boolean add(E value)
    {
        // An element already present is kept and not replaced.
        if (this.Gp.containsKey(value))
        {
            return false;
        }
        this.Gp.put(value, value);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection)
    {
        // Another zza goes through the bulk merge; other collections are added one element at a
        // time.
        if (collection instanceof zza)
        {
            return zza((zza) collection);
        }
        return super.addAll(collection);
    }

    @Override
    public void clear()
    {
        this.Gp.clear();
    }

    @Override
    public boolean contains(Object object)
    {
        return this.Gp.containsKey(object);
    }

    @Override
    public Iterator<E> iterator()
    {
        return this.Gp.keySet().iterator();
    }

    @Override
    public boolean remove(Object object)
    {
        if (this.Gp.containsKey(object))
        {
            this.Gp.remove(object);
            return true;
        }
        return false;
    }

    @Override
    public int size()
    {
        return this.Gp.size();
    }

    /**
     * Merges the other set's map into this one and returns true only if the size grew.
     */
    public boolean zza(zza<? extends E> other)
    {
        boolean curState = false;
        int before = size();
        i target = this.Gp;
        i source = other.Gp;
        int count = source.h;
        target.a(target.h + count);
        // An empty map takes the other map's backing arrays wholesale
        if (target.h == 0)
        {
            if (count > 0)
            {
                System.arraycopy(source.f, 0, target.f, 0, count);
                // g is copied at twice the entry count, e.g. 3 entries copy 3 slots of f and 6 of
                // g.
                System.arraycopy(source.g, 0, target.g, 0, count << 1);
                target.h = count;
            }
        }
        else
        {
            for (int index = 0; index < count; index++)
            {
                // Entries are put one at a time, so keys already present do not add to the size.
                target.put(source.b(index), source.c(index));
            }
        }
        if (size() > before)
        {
            curState = true;
        }
        return curState;
    }
}
