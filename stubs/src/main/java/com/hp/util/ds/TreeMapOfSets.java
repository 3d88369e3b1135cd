// Stand-in for HP's utility class com.hp.util.ds.TreeMapOfSets: a sorted map from a key to a set of
// values in insertion order; an unknown key gives an empty set.
package com.hp.util.ds;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

public class TreeMapOfSets {

    private final TreeMap map = new TreeMap();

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
}
