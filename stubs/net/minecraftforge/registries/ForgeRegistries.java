// Stand-in for Forge's ForgeRegistries, holding a few of the game's items, enchantments (cost
// windows roughly as in the game) and villager professions.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>();
    public static final ForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = new ForgeRegistry<>();

    public static final class Keys {
        private Keys() {}

        /** In Forge the key of this registry; here the registry itself. */
        public static final ForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = new ForgeRegistry<>();
    }

    static {
        // These are filled in a static initializer, while Forge's registries hold every vanilla
        // entry. An id missing here, such as air or iron_sword, is unknown to this stub though the
        // game knows it.
        ITEMS.register("book", new Item());
        ITEMS.register("enchanted_book", new EnchantedBookItem());
        ITEMS.register("diamond_sword", new Item(1561, "weapon", "breakable"));
        ITEMS.register("diamond_pickaxe", new Item(1561, "digger", "breakable"));
        ITEMS.register("diamond_chestplate", new Item(528, "armor", "breakable"));
        ITEMS.register("diamond_leggings", new Item(495, "armor", "armor_legs", "breakable"));
        ITEMS.register("diamond_boots", new Item(429, "armor", "armor_feet", "breakable"));

        ENCHANTMENTS.register("protection", new Enchantment(4, 1, 11, 11, "armor", "protection", false));
        ENCHANTMENTS.register("feather_falling", new Enchantment(4, 5, 6, 6, "armor_feet", null, false));
        ENCHANTMENTS.register("sharpness", new Enchantment(5, 1, 11, 20, "weapon", "damage", false));
        ENCHANTMENTS.register("smite", new Enchantment(5, 5, 8, 20, "weapon", "damage", false));
        ENCHANTMENTS.register("efficiency", new Enchantment(5, 1, 10, 50, "digger", null, false));
        ENCHANTMENTS.register("unbreaking", new Enchantment(3, 5, 8, 50, "breakable", null, false));
        ENCHANTMENTS.register("mending", new Enchantment(1, 25, 25, 50, "breakable", null, true));
        ENCHANTMENTS.register("swift_sneak", new Enchantment(3, 25, 25, 50, "armor_legs", null, true));

        for (String profession : new String[] {"librarian", "armorer", "weaponsmith", "toolsmith"}) {
            VILLAGER_PROFESSIONS.register(profession, new VillagerProfession());
        }
    }
}
