/*
 * Checks through set operations alone that zza keeps unique entries: add, addAll, remove and
 * contains report changes as java.util.Set does. Merging one zza into another, empty or not, adds
 * only the missing entries.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ZzaTest
{
    private static Set<String> of(String... values)
    {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void actsAsASet()
    {
        zza<String> set = new zza<>();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        assertTrue(set.addAll(Arrays.asList("b", "c", "a")));
        assertEquals(3, set.size());
        assertTrue(set.remove("b"));
        assertFalse(set.remove("b"));
        assertFalse(set.contains("b"));
        // Comparing through a HashSet copy makes the check independent of iteration order.
        assertEquals(of("a", "c"), new HashSet<>(set));
        set.clear();
        assertEquals(0, set.size());
        assertFalse(set.contains("a"));
    }

    @Test
    public void mergeIntoEmptySetCopiesEntries()
    {
        zza<String> target = new zza<>();
        // Adding an empty zza changes nothing, so addAll returns false.
        assertFalse(target.addAll(new zza<String>()));
        assertTrue(target.addAll(new zza<>(Arrays.asList("a", "b", "c"))));
        assertEquals(of("a", "b", "c"), new HashSet<>(target));
        // After the merge the target still works on its own: a duplicate is refused, and a removal
        // and a new add take effect.
        assertFalse(target.add("c"));
        assertTrue(target.remove("a"));
        assertTrue(target.add("d"));
        assertEquals(of("b", "c", "d"), new HashSet<>(target));
    }

    @Test
    public void mergeIntoNonEmptySetAddsOnlyNewEntries()
    {
        zza<String> target = new zza<>(Arrays.asList("a", "b"));
        assertTrue(target.addAll(new zza<>(Arrays.asList("b", "c"))));
        // Both "a" and "c" are already present, so nothing changes and addAll reports false.
        assertFalse(target.addAll(new zza<>(Arrays.asList("a", "c"))));
        assertEquals(3, target.size());
        assertTrue(target.contains("c"));
        assertEquals(of("a", "b", "c"), new HashSet<>(target));
    }
}
