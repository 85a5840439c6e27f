// Replacement for the lunar calendar library (not served here): the festivals of one lunar day.
package com.xhinliang.lunarcalendar;

import java.util.Set;

public class Festivals {
    public final Set<String> set;

    public Festivals(Set<String> set) {
        this.set = set;
    }

    public Set<String> getSet() {
        return set;
    }
}
