// Stand-in for HP's utility class com.hp.util.ds.TreeMapOfSets: a HashMapOfSets whose keys are kept sorted.
package com.hp.util.ds;

import java.util.TreeMap;

public class TreeMapOfSets extends HashMapOfSets {

    public TreeMapOfSets() {
        super(new TreeMap());
    }
}
