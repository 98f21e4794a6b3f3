// Stand-in for the game's ItemStack: an item, a count and an NBT tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    private final Item item;
    /**
     * Fixed once built, unlike the game's ItemStack, whose count changes through setCount, grow
     * and shrink.
     */
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() { return item; }
    /** getCount */
    public int m_41613_() { return count; }
    /** getHoverName: the item's id, as the stand-in has no names. */
    public Component m_41786_() { return () -> String.valueOf(ForgeRegistries.ITEMS.getKey(item)); }

    /** copy: a deep copy. */
    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }

    /** isDamageableItem */
    public boolean m_41763_() { return item.maxDamage > 0; }
    /** getMaxDamage */
    public int m_41776_() { return item.maxDamage; }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void m_41721_(int damage) { getOrCreateTag().put("Damage", damage); }
    /** getBaseRepairCost */
    public int m_41610_() { return tag == null ? 0 : tag.m_128451_("RepairCost"); }
    /** setRepairCost */
    public void m_41742_(int cost) { getOrCreateTag().put("RepairCost", cost); }

    public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void removeTagKey(String key) {
        if (tag == null) return;
        tag.remove(key);
        if (tag.isEmpty()) tag = null;
    }
}
