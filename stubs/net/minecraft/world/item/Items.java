// Stand-in for the game's Items: the two the mod names; the others stand in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    private Items() {}

    /** book */
    public static final Item f_42517_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("book"));
    /** enchanted_book */
    public static final Item f_42690_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("enchanted_book"));
}
