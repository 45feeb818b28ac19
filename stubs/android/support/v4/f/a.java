// Stand-in for the obfuscated support-library array map (android.support.v4.f.a), served by no
// registry: the map of i with a key set view.
package android.support.v4.f;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class a<K, V> extends i<K, V>
{
    public a()
    {
        super(0);
    }

    public a(int capacity)
    {
        super(capacity);
    }

    /** The keys in entry order, read live from the map. */
    public Set<K> keySet()
    {
        return new AbstractSet<K>()
        {
            @Override
            public Iterator<K> iterator()
            {
                return new Iterator<K>()
                {
                    int index;

                    @Override
                    public boolean hasNext()
                    {
                        return this.index < h;
                    }

                    @Override
                    public K next()
                    {
                        return b(this.index++);
                    }
                };
            }

            @Override
            public int size()
            {
                return h;
            }
        };
    }
}
