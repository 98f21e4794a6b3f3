// Stand-in for the game's Item: the enchantment categories ("weapon", "digger", "armor", ...) it belongs to.
package net.minecraft.world.item;

import java.util.Set;

public class Item {
    private final Set<String> categories;

    public Item(String... categories) { this.categories = Set.of(categories); }

    public boolean isIn(String category) { return categories.contains(category); }
}
