// Stand-in for the obfuscated support-library array map base (android.support.v4.f.i), served by no
// registry. Entries sit in insertion order: f holds key hashes, g keys and values side by side (two
// slots an entry), h the size; lookups search linearly, so arrays copied wholesale from another map
// stay valid.
package android.support.v4.f;

import java.util.Arrays;

public class i<K, V>
{
    public int[] f;
    public Object[] g;
    public int h;

    public i(int capacity)
    {
        this.f = new int[capacity];
        this.g = new Object[capacity << 1];
    }

    /** Makes room for that many entries. */
    public void a(int capacity)
    {
        if (this.f.length < capacity)
        {
            this.f = Arrays.copyOf(this.f, capacity);
            this.g = Arrays.copyOf(this.g, capacity << 1);
        }
    }

    @SuppressWarnings("unchecked")
    public K b(int index)
    {
        return (K) this.g[index << 1];
    }

    @SuppressWarnings("unchecked")
    public V c(int index)
    {
        return (V) this.g[(index << 1) + 1];
    }

    private int indexOf(Object key, int hash)
    {
        for (int index = 0; index < this.h; index++)
        {
            Object other = this.g[index << 1];
            if (this.f[index] == hash && (key == null ? other == null : key.equals(other)))
            {
                return index;
            }
        }
        return -1;
    }

    private static int hash(Object key)
    {
        return key == null ? 0 : key.hashCode();
    }

    public boolean containsKey(Object key)
    {
        return indexOf(key, hash(key)) >= 0;
    }

    public V put(K key, V value)
    {
        int hash = hash(key);
        int index = indexOf(key, hash);
        if (index >= 0)
        {
            V old = c(index);
            this.g[(index << 1) + 1] = value;
            return old;
        }
        if (this.h == this.f.length)
        {
            a(Math.max(4, this.h << 1));
        }
        this.f[this.h] = hash;
        this.g[this.h << 1] = key;
        this.g[(this.h << 1) + 1] = value;
        this.h++;
        return null;
    }

    public V remove(Object key)
    {
        int index = indexOf(key, hash(key));
        if (index < 0)
        {
            return null;
        }
        V old = c(index);
        int after = this.h - index - 1;
        System.arraycopy(this.f, index + 1, this.f, index, after);
        System.arraycopy(this.g, (index + 1) << 1, this.g, index << 1, after << 1);
        this.h--;
        this.g[this.h << 1] = null;
        this.g[(this.h << 1) + 1] = null;
        return old;
    }

    public void clear()
    {
        Arrays.fill(this.g, 0, this.h << 1, null);
        this.h = 0;
    }

    public int size()
    {
        return this.h;
    }
}
