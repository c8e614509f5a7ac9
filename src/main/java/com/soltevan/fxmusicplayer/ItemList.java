/*
 * Keeps presets in insertion order and looks them up by exact name or by position, returning null
 * when a name is missing or an index is at or past the end.
 */
package com.soltevan.fxmusicplayer;

import java.util.ArrayList;

public class ItemList {

    ArrayList<Preset> items = new ArrayList<Preset>();

    public final void add(Preset item) {
        items.add(item);
    }

    public final Preset find(String name) {
        if (items.size() == 0) return null;
        // Returns the first match, so a duplicated name always resolves to the earliest preset
        // added.
        for (Preset item : items)
            if (item.getName().contentEquals(name)) return item;
        return null;
    }

    public final Preset getItem(int index) {
        if (items.size() == 0) return null;
        // Negative indexes pass this check and reach get.
        if (index < items.size()) return items.get(index);
        return null;
    }
}
