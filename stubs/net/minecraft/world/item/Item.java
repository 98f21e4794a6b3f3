// Stand-in for the game's Item: its durability and the enchantment categories ("weapon", "digger", "armor", ...) it belongs to.
package net.minecraft.world.item;

import java.util.Set;

public class Item {
    private final Set<String> categories;
    final int maxDamage;

    public Item(String... categories) { this(0, categories); }
    public Item(int maxDamage, String... categories) { this.maxDamage = maxDamage; this.categories = Set.of(categories); }

    public boolean isIn(String category) { return categories.contains(category); }
}
