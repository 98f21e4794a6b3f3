// Stand-in for the game's Enchantment: max level, the item category it goes on, the group whose
// members exclude each other (sharpness and smite: "damage"), a cost window per level, treasure.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final int maxLevel;
    private final int baseCost;
    private final int costPerLevel;
    private final int costSpan;
    private final String category;
    private final String group;
    public final boolean treasure;

    public Enchantment(int maxLevel, int baseCost, int costPerLevel, int costSpan, String category, String group, boolean treasure) {
        this.maxLevel = maxLevel;
        this.baseCost = baseCost;
        this.costPerLevel = costPerLevel;
        this.costSpan = costSpan;
        this.category = category;
        this.group = group;
        this.treasure = treasure;
    }

    /** isCompatibleWith: false for the same enchantment and for one of the same group. */
    public boolean m_44695_(Enchantment other) {
        return this != other && (group == null || !group.equals(other.group));
    }

    /** canEnchant */
    public boolean m_6081_(ItemStack stack) { return stack.m_41720_().isIn(category); }

    /** getMaxLevel */
    public int m_6586_() { return maxLevel; }

    /** Whether the enchanting power lies in this level's cost window. */
    public boolean costWindowHolds(int level, int power) {
        int min = baseCost + (level - 1) * costPerLevel;
        return power >= min && power <= min + costSpan;
    }
}
