// Stand-in for the game's CompoundTag: named strings, ints and tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** getString: "" when absent. */
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    /** getInt: 0 when absent. */
    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    /** A new empty list when absent. */
    public ListTag getList(String key) { return values.get(key) instanceof ListTag list ? list : new ListTag(); }
    /**
     * Stores any object as it is, unlike the game's CompoundTag, whose put takes only a Tag.
     */
    public void put(String key, Object value) { values.put(key, value); }
    public void remove(String key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
