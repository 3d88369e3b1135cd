// Stand-in for HP's utility class com.hp.util.ds.HashMapOfSets: a map from a key to a set of values,
// both in insertion order; an unknown key gives an empty set.
package com.hp.util.ds;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class HashMapOfSets {

    private final Map map;

    public HashMapOfSets() {
        this(new LinkedHashMap());
    }

    /** a map of sets kept in the given map */
    protected HashMapOfSets(Map map) {
        this.map = map;
    }

    public void put(Object key, Object value) {
        Set set = (Set) map.get(key);
        if (set == null) {
            set = new LinkedHashSet();
            map.put(key, set);
        }
        set.add(value);
    }

    public Set getSet(Object key) {
        Set set = (Set) map.get(key);
        return set == null ? Collections.EMPTY_SET : set;
    }

    public Set get(Object key) {
        return getSet(key);
    }

    public Iterator getIterator(Object key) {
        return getSet(key).iterator();
    }

    public Iterator keyIterator() {
        return map.keySet().iterator();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void debugPrint() {
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            System.out.println(e.getKey() + " -> " + e.getValue());
        }
    }
}
